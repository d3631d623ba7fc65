package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;

/**
 * An object of this class contains the data necessary to compare 
 * the value stored in one attribute of two tuples.
 */
final class AttributeComparator {
	
	private NameIdentifier identifier;
	
	private OperatorImplementation_V0104 operatorImplementation;
	
	/**
	 * @post ...
	 *   | getIdentifier() == identifier
	 * @post ...
	 *   | getOperatorImplementation() == oimp
	 */
	AttributeComparator(NameIdentifier identifier, OperatorImplementation_V0104 oimp) {
		// Neither argument is checked, and a null identifier only fails later, in getName.
		this.identifier = identifier;
		// The orderer reads a true result from this operator as "first argument is greater than
		// the second".
		this.operatorImplementation = oimp;
	}
	
	/**
	 * A string representing the identifier of the compared attribute.
	 */
	String getName() {
		return this.identifier.getString();
	}
	
	/**
	 * The identifier of the attribute whose values will be compared.
	 */
	NameIdentifier getIdentifier() {
		return this.identifier;
	}
	
	/**
	 * The implementation of the comparison operator to be used.
	 */
	OperatorImplementation_V0104 getOperatorImplementation() {
		return this.operatorImplementation;
	}

}

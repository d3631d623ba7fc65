package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.UserDefinedTypeImplementation;
import be.LORVAFEN.util.MyReadOnlySet;

/**
 * This is a user defined type that has an ordering operator.
 */
final class OrderedUserDefinedType extends UserDefinedTypeImplementation {
	/**
	 * Passes the ordering operator to the superclass constructor. This subclass adds no state of
	 * its own.
	 */
	OrderedUserDefinedType(NameIdentifier name, ConstrainedPhysicalPossrepImplementation impl, 
			MyReadOnlySet composite, UDTOrderingOperatorImplementation ord) {
		super(name, impl, composite, ord);
	}
}

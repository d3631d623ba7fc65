package be.LORVAFEN.typeimplementations;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A {@link RelationalOperator} is an {@link OperatorGenerator} receiving relvar/subexpression(s) as arguments.
 * 
 * 
 */
public abstract class RelationalOperator implements OperatorGenerator { 

	/**
	 * 
	 * @param td
	 * @return fetches the {@link Heading} from the {@link TypeDeclaration} of a RELATION type
	 * @throws TypeMismatchException
	 */
	static Heading getRelationHeading(TypeDeclaration td) throws TypeMismatchException {
		// Only a non-scalar declaration named RELATION is accepted; anything else reports the
		// expected and actual type names.
		if (td instanceof NonScalarTypeDeclaration && TYPENAMES.RELATION_I.equalsNameIdentifier(td.getTypeNameIdentifier())) {
			return ((NonScalarTypeDeclaration)td).getHeading();
		}
		throw new TypeMismatchException(TYPENAMES.RELATION_I,td.getTypeNameIdentifier());
	}

	/**
	 * 
	 * @param typeDeclaration
	 * @return if {@link TypeDeclaration} is a Tuple type declaration, fetches the {@link Heading}
	 * @throws TypeMismatchException
	 */
	static Heading getTupleHeading(TypeDeclaration typeDeclaration) throws TypeMismatchException {
		// Same check as for relations, but requires the TUPLE type name.
		if (typeDeclaration instanceof NonScalarTypeDeclaration && TYPENAMES.TUPLE_I.equalsNameIdentifier(typeDeclaration.getTypeNameIdentifier())) {
			return ((NonScalarTypeDeclaration)typeDeclaration).getHeading();
		}
		throw new TypeMismatchException(TYPENAMES.TUPLE_I,typeDeclaration.getTypeNameIdentifier());
	}

	/**
	 * 
	 * @param h
	 * @param nameIdentifiers
	 * @return the given {@link NameIdentifier}s, once checked to all be interval-typed attributes of the heading
	 * @throws AttributeNotIntervalTypedException
	 */
	static LinkedList requireIntervalTypedAttributes(Heading h, LinkedList nameIdentifiers) throws AttributeNotIntervalTypedException {
		// Every named attribute must be interval-typed in the heading; otherwise the full
		// requested list is reported.
		if (!h.getAllIntervalTypedAttributeNameIdentifiers().containsAll(nameIdentifiers)) {
			Set nonIntervalTypedAttributes = new HashSet(nameIdentifiers);
			nonIntervalTypedAttributes.removeAll(h.getAllIntervalTypedAttributeNameIdentifiers());
			throw new AttributeNotIntervalTypedException(nameIdentifiers.toString());
		}
		return nameIdentifiers;
	}

	static LinkedList parseIntervalTypedAttributes(String list, Heading h) throws AttributeNotIntervalTypedException {
		// Names are split on commas and kept in entry order before the check.
		return requireIntervalTypedAttributes(h,MyNameIdentifier.getNameIdentifiersInEntryOrder(list,','));
	}

	public String getInvocationName() {
		// Without the annotation, the simple class name serves as the invocation name.
		OperatorGeneratorCharacteristics ogc = this.getClass().getAnnotation(OperatorGeneratorCharacteristics.class);
		return ogc != null ? ogc.name() : this.getClass().getSimpleName();
	}

	public int getMaximumArgumentCount() {
		OperatorGeneratorCharacteristics ogc = this.getClass().getAnnotation(OperatorGeneratorCharacteristics.class);
		// Defaults without the annotation: at most 255 arguments, at least 0, and an empty
		// signature.
		return ogc != null ? ogc.maximumArgumentCount() : 255;
	}

	public int getMinimumArgumentCount() {
		OperatorGeneratorCharacteristics ogc = this.getClass().getAnnotation(OperatorGeneratorCharacteristics.class);
		return ogc != null ? ogc.minimumArgumentCount() : 0;
	}

	public String getName() {
		return this.getInvocationName();
	}

	public List getOperatorGeneratorSignature() {
		OperatorGeneratorCharacteristics ogc = this.getClass().getAnnotation(OperatorGeneratorCharacteristics.class);
		return ogc != null ? Arrays.asList(ogc.signature()) : new LinkedList();
	}

	/**
	 * Determined only by the presence of the MonoRelationOperator annotation on the concrete
	 * class.
	 */
	public boolean isMonoRelationOperator() {
		if (this.getClass().getAnnotation(MonoRelationOperator.class) != null)
			return true;
		return false;
	}

	public final String toString() {
		return this.getName();
	}
}

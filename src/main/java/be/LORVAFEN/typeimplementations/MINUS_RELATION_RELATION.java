package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.NotFoundException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Implementation of the MINUS (relation*relation) operator: the tuples of the first relation that
 * are not in the second.
 */
public final class MINUS_RELATION_RELATION implements OperatorImplementation_V0105 {

	private static final String[] argumentTypeNames = new String[] { "RELATION", "RELATION" };

	static OperatorImplementation_V0105 createInstance(Heading h) {
		return new MINUS_RELATION_RELATION(h);
	}

	/**
	 * The tuples of section1 that section2 does not hold, as a new set.
	 */
	public static Set computePlainDifference(Collection section1, Collection section2) {
		// Copying section1 leaves both arguments unchanged. Duplicates within section1 collapse to
		// one tuple.
		Set differenceImage = new HashSet(section1);
		// HashSet.removeAll may call contains on its argument for each element it holds. Wrapping
		// a non-Set argument in a HashSet keeps each lookup constant time instead of a scan.
		differenceImage.removeAll(section2 instanceof Set ? section2 : new HashSet(section2));
		return differenceImage;
	}

	/**
	 * Headings with interval-typed attributes get MINUS USING over all of them.
	 */
	public static OperatorImplementation_V0105 getInstance(Heading heading) {
		// Each kind of heading gets its own implementation class, so callers should use this
		// method rather than the constructor.
		return (heading.hasIntervals()) ?
				MINUSUSING_RELATION_RELATION.getInstance(heading, heading.getAllIntervalTypedAttributeNameIdentifiersList()) :
				new MINUS_RELATION_RELATION(heading);
	}

	/**
	 * Checks that the using attributes all exist in the heading and are interval typed.
	 */
	static void validateUsingAttributes(Heading heading, Collection usingAttributes) throws AttributeNotIntervalTypedException, NonExistingAttributeException {
		Set intervalTypedAttributes = heading.getAllIntervalTypedAttributeNameIdentifiers();
		for (Iterator i = usingAttributes.iterator(); i.hasNext();) {
			NameIdentifier attributeName = (NameIdentifier) i.next();
			// The existence check runs before the interval check, so an unknown name is reported
			// as NonExistingAttributeException, never as not interval typed.
			if (!heading.getAttributeNameIdentifiers().contains(attributeName))
				throw new NonExistingAttributeException(attributeName.getString());
			if (!intervalTypedAttributes.contains(attributeName))
				throw new AttributeNotIntervalTypedException(attributeName.getString());
		}
	}

	/**
	 * Derives the result heading, predicate and keys for a MINUS expression. Both headings must
	 * have the same attributes with compatible types; the result has the heading of the first
	 * argument, and the using attributes must be interval-typed attributes of it.
	 */
	public static MINUSInvocationResultDetails validateExpressionDetails(Heading leftHeading, Heading rightHeading, String leftExpressionImprovedIdentifiedPredicate, String rightExpressionImprovedIdentifiedPredicate, LinkedHashSet usingAttributesSpec) throws MinusHeadingsIncompatibleException, AttributeNotIntervalTypedException, NonExistingAttributeException {
		try {
			// The result is discarded. The call is made only so that a NotFoundException marks the
			// headings as incompatible.
			Heading.getCommonSubTypesHHeading(leftHeading, rightHeading);
		} catch (NotFoundException e) {
			throw new MinusHeadingsIncompatibleException(e);
		}
		// The using attributes are checked only against the left heading, because the result takes
		// that heading.
		validateUsingAttributes(leftHeading, usingAttributesSpec);
		// For predicates P and Q this gives "(P AND NOT Q)". The result has one key made of all
		// attributes of the left heading.
		return new MINUSInvocationResultDetails(
			leftHeading,
			"(" + leftExpressionImprovedIdentifiedPredicate + " AND NOT " + rightExpressionImprovedIdentifiedPredicate + ")", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new LinkedList(Arrays.asList(new KeyDef[] { new KeyDef(leftHeading.getAttributeNameIdentifiers(), false) })),
			usingAttributesSpec);
	}

	private NonScalarTypeDeclaration returnType;

	private MINUS_RELATION_RELATION(Heading h) {
		this.returnType = new NonScalarTypeDeclaration(h, TYPENAMES.RELATION_I);
	}

	/**
	 * Constructor to be used exclusively for deserialization
	 */
	@Deprecated
	public MINUS_RELATION_RELATION() {}

	@Override
	public ValueBuffer executeOperator(LinkedList valueBufferArgs) {
		// The right operand is the last argument and the left is the first, so a list of two
		// relations is expected.
		RelationBuffer rightOp = (RelationBuffer)valueBufferArgs.getLast();
		RelationBuffer leftOp = (RelationBuffer)valueBufferArgs.getFirst();
		return new RelationBuffer(computePlainDifference(leftOp.getTupleBufferSet(), rightOp.getTupleBufferSet()));
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return returnType;
	}

	@Override
	public String getReturnTypeName() {
		return "RELATION";
	}

	@Override
	public String getSignature() {
		return getClass().getSimpleName();
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	@Override
	public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
		// This reads exactly what writeExternal writes, a single heading. The type name is always
		// RELATION_I and is not stored.
		returnType = new NonScalarTypeDeclaration((Heading)oi.readObject(), TYPENAMES.RELATION_I);
	}

	@Override
	public void writeExternal(ObjectOutput oo) throws IOException {
		// Only the heading is written. Any change here must be matched in readExternal.
		oo.writeObject(returnType.getHeading());
	}
}

package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.NotFoundException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Implementation of the UNION (relation*relation) operator: the tuples of either relation.
 */
public final class UNION_RELATION_RELATION implements AggregationOperatorImplementation {

	private static final String[] argumentTypeNames = new String[] { "RELATION", "RELATION" };

	/**
	 * Always builds the plain operator, even for interval headings. The UNION USING fallback uses
	 * this, so it does not route back to itself.
	 */
	static AggregationOperatorImplementation createInstance(Heading h) {
		return new UNION_RELATION_RELATION(h);
	}

	/**
	 * Headings with interval-typed attributes get UNION USING over all of them.
	 */
	public static AggregationOperatorImplementation getInstance(Heading heading) {
		return (heading.hasIntervals()) ?
				UNIONUSING_RELATION_RELATION.getInstance(heading, heading.getAllIntervalTypedAttributeNameIdentifiersList()) :
				new UNION_RELATION_RELATION(heading);
	}

	/**
	 * The tuples of both sections, as a new set.
	 */
	public static Set computePlainUnion(Collection section1, Collection section2) {
		// Copying into a new HashSet leaves both sections unchanged. A tuple present in both
		// sections is kept once.
		Set unionImage = new HashSet(section1);
		unionImage.addAll(section2);
		return unionImage;
	}

	/**
	 * Derives the result heading, predicate and keys for a UNION expression. Both headings must
	 * have the same attributes with compatible types; the result has their common supertypes, and
	 * the using attributes must be interval-typed attributes of it.
	 */
	public static UNIONInvocationResultDetails validateExpressionDetails(Heading leftHeading, Heading rightHeading, String leftExpressionImprovedIdentifiedPredicate, String rightExpressionImprovedIdentifiedPredicate, LinkedHashSet usingAttributesSpec) throws UnionHeadingsIncompatibleException, AttributeNotIntervalTypedException, NonExistingAttributeException {
		Heading resultHeading;
		try {
			// A NotFoundException here means the headings have no common supertype heading.
			resultHeading = Heading.getCommonSuperTypesHHeading(leftHeading, rightHeading);
		} catch (NotFoundException e) {
			throw new UnionHeadingsIncompatibleException(e);
		}
		// Using attributes are checked against the result heading, not against either operand
		// heading.
		MINUS_RELATION_RELATION.validateUsingAttributes(resultHeading, usingAttributesSpec);
		// The only key spans every attribute of the result heading. The using set is passed on
		// without a copy.
		return new UNIONInvocationResultDetails(
			resultHeading,
			"(" + leftExpressionImprovedIdentifiedPredicate + " OR " + rightExpressionImprovedIdentifiedPredicate + ")", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new LinkedList(Arrays.asList(new KeyDef[] { new KeyDef(resultHeading.getAttributeNameIdentifiers(), false) })),
			usingAttributesSpec);
	}

	private NonScalarTypeDeclaration returnType;

	private UNION_RELATION_RELATION(Heading h) {
		this.returnType = new NonScalarTypeDeclaration(h, TYPENAMES.RELATION_I);
	}

	/**
	 * Constructor to be used exclusively for deserialization
	 */
	@Deprecated
	public UNION_RELATION_RELATION() {}

	@Override
	public ValueBuffer executeOperator(LinkedList valueBufferArgs) {
		// Only the first and last arguments are read.
		RelationBuffer rightOp = (RelationBuffer)valueBufferArgs.getLast();
		RelationBuffer leftOp = (RelationBuffer)valueBufferArgs.getFirst();
		return new RelationBuffer(computePlainUnion(leftOp.getTupleBufferSet(), rightOp.getTupleBufferSet()));
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	/**
	 * The empty relation, which leaves the other argument unchanged.
	 */
	@Override
	public ValueBuffer getIdentityElement() {
		return new RelationBuffer(new HashSet());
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
		// Only the heading is stored, so the return type is rebuilt from it.
		returnType = new NonScalarTypeDeclaration((Heading)oi.readObject(), TYPENAMES.RELATION_I);
	}

	@Override
	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeObject(returnType.getHeading());
	}
}

/*
 * Computes the symmetric difference USING of two relations, packed over the interval attributes of
 * the using list. executeOperator passes the tuple sets of the two relation arguments, together
 * with three cached values, to computeRangeSymmetricDifferenceAndPack. That method takes the range
 * difference in both directions through MINUSUSING_RELATION_RELATION, then unites and packs both
 * results through UNIONUSING_RELATION_RELATION. The constructor or readExternal sets the heading
 * and the using list, and initialize then derives the cached values from them, so initialize must
 * have run before executeOperator.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the XMINUSUSING (relation*relation) operator, the symmetric difference USING:
 * the points, in the interval attributes of the using list, that exactly one of both relations
 * holds, packed.
 */
public final class XMINUSUSING_RELATION_RELATION implements AggregationOperatorImplementation {

	private static final String[] argumentTypeNames = new String[] { "RELATION", "RELATION", "STRING" };

	/**
	 * The range difference of section1 and section2 united with that of section2 and section1.
	 */
	public static Set computeRangeSymmetricDifferenceAndPack(Collection section1, Collection section2, Set nonIntervalAttrNames, MyReadOnlyLinkedHashMap attributeIntervalOperators, Map attributeIntervalTypeImplementations) {
		// The union call takes nonIntervalAttrNames as its last argument, unlike the difference
		// calls, so keep this order when changing the call.
		return UNIONUSING_RELATION_RELATION.computeRangeUnionAndPack(
				MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(section1, section2, nonIntervalAttrNames, attributeIntervalOperators, attributeIntervalTypeImplementations),
				MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(section2, section1, nonIntervalAttrNames, attributeIntervalOperators, attributeIntervalTypeImplementations),
				attributeIntervalOperators, attributeIntervalTypeImplementations, nonIntervalAttrNames);
	}

	private NonScalarTypeDeclaration returnType;
	private LinkedList usingAttributes;
	/**
	 * One entry per using attribute, derived from the heading by initialize.
	 */
	private MyReadOnlyLinkedHashMap attributeOperatorImplementations;
	/**
	 * Names of the heading's attributes that are not in the using list.
	 */
	private Set nonIntervalAttributeNames;
	/**
	 * Not serialized; initialize rebuilds it, like the other two derived fields.
	 */
	private Map attributeIntervalTypeImplementations;

	/**
	 * The using list is stored as given, so whatever the caller later does to that list affects
	 * this operator.
	 */
	XMINUSUSING_RELATION_RELATION(Heading heading, LinkedList usingAttributes) {
		returnType = new NonScalarTypeDeclaration(heading, TYPENAMES.RELATION_I);
		this.usingAttributes = usingAttributes;
		initialize();
	}

	/**
	 * Constructor for deserialization initialization
	 */
	@Deprecated
	public XMINUSUSING_RELATION_RELATION() {}

	private void initialize() {
		// The using list is turned into a set only for this exclusion; its order is kept in the
		// field.
		nonIntervalAttributeNames = returnType.getHeading().subHeadingExcluding(new HashSet(usingAttributes), false).getAttributeNameIdentifiers();
		attributeOperatorImplementations = IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(returnType.getHeading(), usingAttributes);
		attributeIntervalTypeImplementations = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(returnType.getHeading(), usingAttributes);
	}

	@Override
	public ValueBuffer executeOperator(LinkedList valueBufferArgs) {
		// The right relation is the last element of the list and the left one the first, whatever
		// stands between them.
		RelationBuffer rightOp = (RelationBuffer)valueBufferArgs.getLast();
		RelationBuffer leftOp = (RelationBuffer)valueBufferArgs.getFirst();
		return new RelationBuffer(computeRangeSymmetricDifferenceAndPack(leftOp.getTupleBufferSet(), rightOp.getTupleBufferSet(), nonIntervalAttributeNames, attributeOperatorImplementations, attributeIntervalTypeImplementations));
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
		// Only the heading and the using list are stored; the maps are recomputed from them.
		returnType = new NonScalarTypeDeclaration((Heading)oi.readObject(), TYPENAMES.RELATION_I);
		// Read in the same order that writeExternal writes; initialize runs only after both fields
		// are set, because it reads both.
		usingAttributes = (LinkedList)oi.readObject();
		initialize();
	}

	@Override
	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeObject(returnType.getHeading());
		oo.writeObject(usingAttributes);
	}
}

package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the UNIONUSING (relation*relation) operator: the points both relations hold,
 * in the interval attributes of the using list, packed.
 */
public final class UNIONUSING_RELATION_RELATION implements AggregationOperatorImplementation {

	private static final String[] argumentTypeNames = new String[] { "RELATION", "RELATION", "STRING" };

	/**
	 * An empty USING list falls back to plain UNION.
	 */
	public static AggregationOperatorImplementation getInstance(Heading heading, LinkedList usingAttributes) {
		// With an empty list the plain operator is built directly through createInstance, which
		// never routes back here.
		if (usingAttributes.size() > 0)
			return new UNIONUSING_RELATION_RELATION(heading, usingAttributes);
		else
			return UNION_RELATION_RELATION.createInstance(heading);
	}

	/**
	 * Tuples of both sections are grouped by their values on the non-interval attributes, and each
	 * group is packed on its own.
	 */
	public static Set computeRangeUnionAndPack(Collection section1, Collection section2, MyReadOnlyLinkedHashMap attributeIntervalOperators, Map attributeIntervalTypeImplementations, Set nonIntervalAttrNames) {
		Set unionImage = new HashSet();
		// Copying section1 into a new list keeps the caller's collection unchanged by addAll.
		// Tuples that occur in both sections stay duplicated in this list.
		Collection allTuples = new LinkedList(section1);
		allTuples.addAll(section2);
		// Tuples that agree on every attribute outside the using list fall into one group. For
		// example, two tuples with equal non-interval values and intervals 1..3 and 3..5 are
		// packed as one group.
		for (Iterator i = DbmsRelationImplementation.partitionByIdentifier(allTuples, nonIntervalAttrNames).values().iterator(); i.hasNext();)
			unionImage.addAll(PACK_RELATION_STRING.packPartition((Collection)i.next(), attributeIntervalOperators, attributeIntervalTypeImplementations));
		return unionImage;
	}

	/**
	 * Same as the overload above; argumentValues only serves as scratch list.
	 */
	public static Set computeRangeUnionAndPack(Collection section1, Collection section2, MyReadOnlyLinkedHashMap attributeIntervalOperators, Map attributeIntervalTypeImplementations, Set nonIntervalAttrNames, LinkedList argumentValues) {
		// argumentValues is never read.
		return computeRangeUnionAndPack(section1, section2, attributeIntervalOperators, attributeIntervalTypeImplementations, nonIntervalAttrNames);
	}

	/**
	 * Callers must pass tuples that already agree on all non-interval attributes.
	 */
	public static Set computeRangeUnionForSamePartitionRelationsAndPack(Collection section1, Collection section2, MyReadOnlyLinkedHashMap attributeIntervalOperators, Map attributeIntervalTypeImplementations) {
		// Nothing is partitioned here, so tuples that differ outside the interval attributes would
		// be packed together.
		Collection allTuples = new LinkedList(section1);
		allTuples.addAll(section2);
		return PACK_RELATION_STRING.packPartition(allTuples, attributeIntervalOperators, attributeIntervalTypeImplementations);
	}

	private NonScalarTypeDeclaration returnType;
	private LinkedList usingAttributes;
	private MyReadOnlyLinkedHashMap attributeOperatorImplementations;
	private Set nonIntervalAttributeNames;
	private Map attributeIntervalTypeImplementations;

	/**
	 * The non-interval attribute names and the interval maps are derived once here, from the
	 * heading and the using list, and then reused by every execution.
	 */
	private UNIONUSING_RELATION_RELATION(Heading heading, LinkedList usingAttributes) {
		returnType = new NonScalarTypeDeclaration(heading, TYPENAMES.RELATION_I);
		this.usingAttributes = usingAttributes;
		// initialize reads both returnType and usingAttributes, so it must run after both are set.
		initialize();
	}

	/**
	 * Constructor for deserialization initialization
	 */
	@Deprecated
	public UNIONUSING_RELATION_RELATION() {}

	private void initialize() {
		// The non-interval names are all heading attributes that are not in the using list.
		nonIntervalAttributeNames = returnType.getHeading().subHeadingExcluding(new HashSet(usingAttributes), false).getAttributeNameIdentifiers();
		attributeOperatorImplementations = IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(returnType.getHeading(), usingAttributes);
		attributeIntervalTypeImplementations = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(returnType.getHeading(), usingAttributes);
	}

	@Override
	public ValueBuffer executeOperator(LinkedList valueBufferArgs) {
		// Only the first and last arguments are read. With exactly two arguments these are the
		// left and right operands.
		RelationBuffer rightOp = (RelationBuffer)valueBufferArgs.getLast();
		RelationBuffer leftOp = (RelationBuffer)valueBufferArgs.getFirst();
		return new RelationBuffer(computeRangeUnionAndPack(leftOp.getTupleBufferSet(), rightOp.getTupleBufferSet(), attributeOperatorImplementations, attributeIntervalTypeImplementations, nonIntervalAttributeNames));
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	/**
	 * The empty relation, which adds no points.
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
		// Reads must follow the write order: the heading first, then the using list.
		usingAttributes = (LinkedList)oi.readObject();
		initialize();
	}

	@Override
	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeObject(returnType.getHeading());
		// The derived maps are not written, because readExternal rebuilds them through initialize.
		oo.writeObject(usingAttributes);
	}
}

/*
 * Intersects two relations with respect to a list of interval-typed attributes. Tuples of both
 * operands are partitioned by their remaining, non-interval attributes, and only partitions
 * present on both sides are combined. Within a partition, every pair of tuples is intersected
 * through RANGEINTERSECT_TUPLE_TUPLE_STRING. The pairwise results are packed by
 * PACK_RELATION_STRING before being added to the output set. An instance derives its non-interval
 * names and per-attribute maps from the heading and the using list, both at construction and on
 * deserialization, and only those two are serialized.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMap;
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
 * Implementation of the INTERSECTUSING (relation*relation) operator
 *
 */
public final class INTERSECTUSING_RELATION_RELATION implements AggregationOperatorImplementation {
	
	/**
	 * One shared array is returned to every caller of getArgumentTypeNames.
	 */
	private static final String[] argumentTypeNames = new String[] { "RELATION", "RELATION", "STRING" };

	public static AggregationOperatorImplementation getInstance(Heading heading, LinkedList usingAttributes) {
		// With zero using attributes there is nothing to intersect over, so the tuple-equality
		// INTERSECT is returned.
		if (usingAttributes.size() > 0) 
			return new INTERSECTUSING_RELATION_RELATION(heading, usingAttributes);
		else
			return INTERSECT_RELATION_RELATION.createInstance(heading);
	}

	public static Set computeRangeIntersectionAndPack(Collection section1, Collection section2, Set nonIntervalAttrNames, MyReadOnlyLinkedHashMap attributeIntervalOperators, Map attributePlusRRO_ImplementationsMapCollection) {
		// Delegates with an empty exclusion list.
		return computeRangeIntersectionAndPack(section1, section2, nonIntervalAttrNames, attributeIntervalOperators, new LinkedList(), attributePlusRRO_ImplementationsMapCollection);
	}
	
	public static Set computeRangeIntersectionAndPack(Collection section1, Collection section2, Set nonIntervalAttrNames, MyReadOnlyLinkedHashMap attributeIntervalOperators, LinkedList excludePackingAttrNames, Map attributePlusRRO_ImplementationsMapCollection) {
		Set intersectionImage = new HashSet();
		// Left partitions are later looked up by the right map's keys, so matching groups must
		// produce equal keys on both sides.
		Map leftPartitions = DbmsRelationImplementation.partitionByIdentifier(section1, nonIntervalAttrNames);
		// The right map is restricted to the left key set, so a right partition with no left
		// counterpart contributes nothing. For example, keys {k1,k2} on the left and {k2,k3} on
		// the right leave only k2 to process.
		Map rightPartitions = MyMap.intersect(DbmsRelationImplementation.partitionByIdentifier(section2, nonIntervalAttrNames), leftPartitions.keySet());
		for (Iterator i = rightPartitions.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry)i.next();
			Collection partitionImage = (Collection)leftPartitions.get(entry.getKey());
			Collection partition2 = (Collection)entry.getValue();
			// Results of separate partitions are unioned into one set, each already packed on its
			// own.
			intersectionImage.addAll(computeRangeIntersectionForSamePartitionRelationsAndPack(partitionImage, partition2, attributeIntervalOperators, excludePackingAttrNames, attributePlusRRO_ImplementationsMapCollection));
		}
		return intersectionImage;
	}

	public static Set computeRangeIntersectionForSamePartitionRelationsAndPack(Collection section1, Collection section2, MyReadOnlyLinkedHashMap attributeIntervalOperators, Map attributePlusRRO_ImplementationsMapCollection) {
		// Delegates with an empty exclusion list.
		return computeRangeIntersectionForSamePartitionRelationsAndPack(section1, section2, attributeIntervalOperators, new LinkedList(), attributePlusRRO_ImplementationsMapCollection);
	}
	
	public static Set computeRangeIntersectionForSamePartitionRelationsAndPack(Collection section1, Collection section2, MyReadOnlyLinkedHashMap attributeIntervalOperators, LinkedList excludePackingAttrNames, Map attributePlusRRO_ImplementationsMapCollection) {
		Set interSectionImage = new HashSet();		
		for (Iterator i = section1.iterator(); i.hasNext();) {
			TupleBuffer tupleOfFirstRelation = (TupleBuffer)i.next();
	    	// Every tuple of the first collection is paired with every tuple of the second, so 3
	    	// and 4 tuples give 12 range-intersection calls. An empty collection on either side
	    	// gives an empty set before packing.
	    	for (Iterator j = section2.iterator(); j.hasNext();) {
		    	TupleBuffer tupleOfSecondRelation = (TupleBuffer)j.next();
		    	interSectionImage.addAll(RANGEINTERSECT_TUPLE_TUPLE_STRING.computeRangeIntersectionForSamePartitionTuples(tupleOfFirstRelation, tupleOfSecondRelation, attributeIntervalOperators, excludePackingAttrNames));
			}
		}
		// Packing runs once over the union of all pairwise results, not per pair.
		return PACK_RELATION_STRING.packPartition(interSectionImage, attributeIntervalOperators, attributePlusRRO_ImplementationsMapCollection);
	}

	private NonScalarTypeDeclaration returnType;
	private LinkedList usingAttributes;
	private MyReadOnlyLinkedHashMap attributeOperatorImplementations;
	/**
	 * These are the heading's names minus the using attributes. For example, heading {ID, DURING}
	 * with using [DURING] gives {ID}.
	 */
	private Set nonIntervalAttributeNames;
	private Map attributeIntervalTypeImplementations;
	
	private INTERSECTUSING_RELATION_RELATION(Heading heading, LinkedList usingAttributes) {
		returnType = new NonScalarTypeDeclaration(heading, TYPENAMES.RELATION_I);
		this.usingAttributes = usingAttributes;
		nonIntervalAttributeNames = returnType.getHeading().subHeadingExcluding(new HashSet(usingAttributes), false).getAttributeNameIdentifiers();
		attributeOperatorImplementations = IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(returnType.getHeading(), usingAttributes);
		attributeIntervalTypeImplementations = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(returnType.getHeading(), usingAttributes);
	}

	/**
	 * Constructor for deserialization initialization
	 */
	@Deprecated
	public INTERSECTUSING_RELATION_RELATION() {}
	
	@Override
	public ValueBuffer executeOperator(LinkedList valueBufferArgs) {
		// The first list element is the left operand and the last is the right, so only the two
		// ends of the list are read.
		RelationBuffer rightOp = (RelationBuffer)valueBufferArgs.getLast();
		RelationBuffer leftOp = (RelationBuffer)valueBufferArgs.getFirst();
	    return new RelationBuffer(computeRangeIntersectionAndPack(leftOp.getTupleBufferSet(), rightOp.getTupleBufferSet(), nonIntervalAttributeNames, attributeOperatorImplementations, attributeIntervalTypeImplementations));
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public ValueBuffer getIdentityElement() throws NoIdentityElementException {
		// Thrown on every call, since no identity relation is offered for this operator.
		throw new NoIdentityElementException();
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
		// This is the simple class name, the same whatever the using list is.
		return getClass().getSimpleName();
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	@Override
	public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
		// Reads in the order writeExternal writes: the heading first, then the using list.
		returnType = new NonScalarTypeDeclaration((Heading)oi.readObject(), TYPENAMES.RELATION_I);
		usingAttributes = (LinkedList)oi.readObject();
		// The derived fields are recomputed exactly as in the private constructor, because they
		// are never written out.
		nonIntervalAttributeNames = returnType.getHeading().subHeadingExcluding(new HashSet(usingAttributes), false).getAttributeNameIdentifiers();
		attributeOperatorImplementations = IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(returnType.getHeading(), usingAttributes);
		attributeIntervalTypeImplementations = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(returnType.getHeading(), usingAttributes);
	}

	@Override
	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeObject(returnType.getHeading());
		oo.writeObject(usingAttributes);
	}
}

/*
 * Packs the tuples of a relation over its interval attributes. computePack splits the tuples into
 * partitions and hands each one to packPartition, which works in rounds. In each round,
 * classifyPartitionState rates every pair using the OVERLAPS and MEETS operators that
 * orderedOperatorMap holds for each interval attribute. Overlapping pairs are cut apart or joined,
 * meeting pairs are rebuilt with IUNION, and the new tuples are compared again until a round
 * creates none. Within each method, operator calls share one scratch LinkedList that is cleared
 * before new arguments are loaded. packPartitionOld is a separate two-phase variant built on
 * findMergeableAttribute, and validateExpressionDetails checks an attribute list against a
 * heading.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Abstract and made only of static methods, so it is used through the class name alone.
 */
public abstract class PACK_RELATION_STRING {

	/**
	 * Rates a pair of tuples by walking the interval attributes in the map's key order. The result
	 * is INTERSECTABLE when OVERLAPS holds on every attribute. Otherwise it is REARRANGEABLE when
	 * some attribute at or before the first attribute with unequal values MEETS and every
	 * attribute after that one OVERLAPS. Anything else, and an empty map, gives OK.
	 */
	private static PNFState classifyPartitionState(TupleBuffer t1, TupleBuffer t2, MyReadOnlyLinkedHashMap orderedOperatorMap)
	{
		PNFState r;
		Set attributesSet = orderedOperatorMap.keySet();
		int attributesSetSize = attributesSet.size();
		if (attributesSetSize == 0)
			r = PNFState.OK;
		else {
			LinkedList orderedArgumentValueBufferList = new LinkedList();
			boolean allOverlap = true;
			boolean allMeet = false;
			// Zero-based position of the current attribute; it starts at -1 because it is
			// incremented before use.
			int attributeRank = -1;
			// The rank of the first attribute whose two values are not equal. Example: for
			// attributes A, B, C with equal A values and different B values it becomes 1.
			int firstUnequalAttributeRank = Integer.MAX_VALUE;
			Iterator attributesSetIterator = attributesSet.iterator();
			while (attributesSetIterator.hasNext())
			{
				NameIdentifier intervalAttributeName = (NameIdentifier) attributesSetIterator.next();
				attributeRank ++;
				ValueBuffer t1ValueBuffer = t1.valueBuffer(intervalAttributeName);
				ValueBuffer t2ValueBuffer = t2.valueBuffer(intervalAttributeName);
				orderedArgumentValueBufferList.clear();
				orderedArgumentValueBufferList.addLast(t1ValueBuffer);
				orderedArgumentValueBufferList.addLast(t2ValueBuffer);
				boolean overlaps;
				if ((!t1ValueBuffer.equals(t2ValueBuffer)) && (firstUnequalAttributeRank > attributeRank))
					firstUnequalAttributeRank = attributeRank;
				// Each map value is itself a map from operator name to
				// OperatorImplementation_V0104. OVERLAPS and MEETS both get the t1 value first and
				// the t2 value second.
				overlaps = DbmsBooleanImplementation.getJavaBoolean(((OperatorImplementation_V0104) ((Map) orderedOperatorMap.get(intervalAttributeName)).get("OVERLAPS")).executeOperator(orderedArgumentValueBufferList));
				allOverlap &= overlaps;
				// ANDing with overlaps first means a meet found at an earlier attribute survives
				// only while every later attribute overlaps; this attribute's own MEETS is then
				// ORed in below.
				allMeet &= overlaps;
				// MEETS is tried only up to and including the first attribute whose values differ.
				// Example with A, B, C where A is equal and B differs: MEETS is tried on A and B,
				// and C can keep allMeet true only by overlapping.
				if (firstUnequalAttributeRank >= attributeRank)
				{
					boolean meets = DbmsBooleanImplementation.getJavaBoolean(((OperatorImplementation_V0104) ((Map) orderedOperatorMap.get(intervalAttributeName)).get("MEETS")).executeOperator(orderedArgumentValueBufferList));
					allMeet |= meets;
				}
			}
			// Overlap on every attribute takes precedence, so a pair that both overlaps everywhere
			// and meets is INTERSECTABLE.
			if (allOverlap)
				r = PNFState.INTERSECTABLE;
			else if (allMeet)
				r = PNFState.REARRANGEABLE;
			else
				r = PNFState.OK;
		}
		return r;
	}

	/**
	 * Returns the one interval attribute on which t1 and t2 differ, provided that their maps match
	 * after MyMap.minus against the interval attribute names and that the attribute's MERGES
	 * operator accepts the two values. It returns null when those maps differ, when no interval
	 * attribute differs, when two or more differ, or when MERGES rejects the values. Example: with
	 * A, B, equal A values and B values that MERGES accepts, the result is B.
	 */
	private static NameIdentifier findMergeableAttribute(TupleBuffer t1, TupleBuffer t2, Map orderedOperatorMap)
	{
		NameIdentifier r = null;
		Set intervalAttributeNamesSet = orderedOperatorMap.keySet();
		Map nonIntervalAttributeIdentifierValueMap1 = MyMap.minus(t1.getAttributeIdentifierValueMap(), intervalAttributeNamesSet);
		Map nonIntervalAttributeIdentifierValueMap2 = MyMap.minus(t2.getAttributeIdentifierValueMap(), intervalAttributeNamesSet);
		if (nonIntervalAttributeIdentifierValueMap1.equals(nonIntervalAttributeIdentifierValueMap2))
		{
			LinkedList orderedArgumentValueBufferList = new LinkedList();
			Iterator orderedOperatorMapAttPairIterator = orderedOperatorMap.entrySet().iterator();
			while (orderedOperatorMapAttPairIterator.hasNext())
			{
				Map.Entry orderedOperatorMapAttPair = (Map.Entry) orderedOperatorMapAttPairIterator.next();
				NameIdentifier intervalAttributeName = (NameIdentifier) orderedOperatorMapAttPair.getKey();
				ValueBuffer t1AttributeValueBuffer = t1.valueBuffer(intervalAttributeName);
				ValueBuffer t2AttributeValueBuffer = t2.valueBuffer(intervalAttributeName);
				// Equal values need no merge, so the empty branch just moves on to the next
				// attribute.
				if (t1AttributeValueBuffer.equals(t2AttributeValueBuffer)) {
				}
				else if (r == null)
				{
					orderedArgumentValueBufferList.clear();
					orderedArgumentValueBufferList.addLast(t1AttributeValueBuffer);
					orderedArgumentValueBufferList.addLast(t2AttributeValueBuffer);
					OperatorImplementation_V0104 operatorImplementation = (OperatorImplementation_V0104) ((Map) orderedOperatorMapAttPair.getValue()).get("MERGES");
					// A rejection on the first differing attribute ends the search at once with
					// null.
					if (DbmsBooleanImplementation.getJavaBoolean(operatorImplementation.executeOperator(orderedArgumentValueBufferList)))
						r = intervalAttributeName;
					else
						return null;
				}
				else {
					// more than one interval attribute differs
					return null;
				}
			}
		}
		return r;
	}

	/**
	 * Packs one partition in rounds. Each tuple t1 of a round is compared first with the tuples
	 * settled in earlier rounds and then with the not-yet-visited tuples of its own round. An
	 * INTERSECTABLE pair with several interval attributes replaces only t2, by its parts outside
	 * the intersection, and t1 carries on. A REARRANGEABLE pair, or an INTERSECTABLE pair with one
	 * attribute, replaces both tuples and ends t1's scans. The replacement tuples form the next
	 * round, the loop stops when a round creates none, and the settled set is returned.
	 */
	public static Set packPartition(Collection partitionCollection, MyReadOnlyLinkedHashMap orderedOperatorMap, Map dbmsDefinerIdentifierMap)
	{

		LinkedList orderedArgumentValueBufferList = new LinkedList();
		// Read backwards through descendingIterator in the REARRANGEABLE case, so the last
		// interval attribute is handled first.
		LinkedList intervalAttributesReverseOrderLinkedList = new LinkedList(orderedOperatorMap.keySet());
		Set partitionSet = new HashSet(partitionCollection);
		// A separate copy of the round's tuples, because entries are removed from it while
		// partitionSet is still being iterated.
		Set setOfTuplesToIterateInIteratorTwo = new HashSet(partitionCollection);
		// Tuples land here after a round in which they were not joined; a later round's tuple can
		// still take them out again when it overlaps or meets them.
		Set settledTuples = new HashSet();
		while (partitionSet.size() > 0)
		{
			// nextRoundTuples collects the replacement tuples. settledThisRound joins
			// settledTuples only after the round ends, so the settled scan sees tuples from
			// earlier rounds only.
			Set nextRoundTuples = new HashSet();
			Set settledThisRound = new HashSet();
			// Round tuples already replaced as a partner t2; the outer loop skips them instead of
			// comparing or settling them.
			Set consumedThisRound = new HashSet();
			Iterator partitionSetIterator = partitionSet.iterator();
			while (partitionSetIterator.hasNext())
			{
				TupleBuffer t1 = (TupleBuffer) partitionSetIterator.next();
				boolean checkForMinus = true;
				if (consumedThisRound.contains(t1)) {
					checkForMinus = false;
				}
				Iterator settledTuplesIterator = settledTuples.iterator();
				// checkForMinus turns false once t1 has been joined into a new tuple. That ends
				// both scans and keeps t1 out of the settled set, since its content lives on in
				// the next round.
				while (settledTuplesIterator.hasNext() && checkForMinus)
				{
					TupleBuffer t2 = (TupleBuffer) settledTuplesIterator.next();
					PNFState partitionState = classifyPartitionState(t1, t2, orderedOperatorMap);
					switch (partitionState)
					{
						case INTERSECTABLE:
							// With several interval attributes, t2 leaves the settled set and
							// RANGEMINUS of t2 and the intersection gives its remaining pieces for
							// the next round, while t1 keeps scanning.
							if (orderedOperatorMap.size() > 1)
							{
								settledTuplesIterator.remove();
								// iterator().next() takes the intersection tuple; on an empty
								// collection it would throw NoSuchElementException, and
								// INTERSECTABLE means every attribute overlapped.
								Collection normalizedPartitionTupleSet = RANGEMINUS_TUPLE_TUPLE_STRING.computeDifferenceForSamePartitionTuples(t2, (TupleBuffer) RANGEINTERSECT_TUPLE_TUPLE_STRING.computeRangeIntersectionForSamePartitionTuples(t1, t2, orderedOperatorMap, orderedArgumentValueBufferList).iterator().next(), orderedOperatorMap, dbmsDefinerIdentifierMap, orderedArgumentValueBufferList);
								nextRoundTuples.addAll(normalizedPartitionTupleSet);
							} else // = 1
							{
								// With one interval attribute both tuples are replaced by t1's
								// values with the interval set to IUNION of the two intervals. The
								// new tuple goes to the next round, so it is compared again with
								// whatever is still settled.
								checkForMinus = false;
								partitionSetIterator.remove();
								settledTuplesIterator.remove();
								NameIdentifier intervalAttributeName = (NameIdentifier) orderedOperatorMap.keySet().iterator().next();
								Map resultMap = new HashMap(t1.getAttributeIdentifierValueMap());
								orderedArgumentValueBufferList.clear();
								orderedArgumentValueBufferList.addLast(t1.valueBuffer(intervalAttributeName));
								orderedArgumentValueBufferList.addLast(t2.valueBuffer(intervalAttributeName));
								// With one entry in the map, keySet().iterator().next() and
								// values().iterator().next() give the same entry, so the attribute
								// and its operators match.
								OperatorImplementation_V0104 operatorImplementation = (OperatorImplementation_V0104) ((Map) orderedOperatorMap.values().iterator().next()).get("IUNION");
								resultMap.put(intervalAttributeName, operatorImplementation.executeOperator(orderedArgumentValueBufferList));
								nextRoundTuples.add(new TupleBuffer(true, resultMap));
							}
							break;
						case REARRANGEABLE:
							checkForMinus = false;
							partitionSetIterator.remove();
							settledTuplesIterator.remove();
							// With several attributes, the IINTERSECT result of each attribute is
							// kept, walking from the last attribute backwards, until the first
							// empty intersection stops the walk. lastProcessedAttribute ends as
							// the attribute where it stopped, or as the first attribute if none
							// was empty. Example with A, B: a non-empty B intersection and an
							// empty A intersection leave the map holding B and
							// lastProcessedAttribute equal to A.
							if (orderedOperatorMap.size() > 1)
							{
								Iterator intervalAttributesReverseOrderIterator = intervalAttributesReverseOrderLinkedList.descendingIterator();
								boolean iteratingForIntersection = true;
								Map attributeIdentifierIntervalResultValueBufferMap = new HashMap();
								NameIdentifier lastProcessedAttribute = null;
								while (intervalAttributesReverseOrderIterator.hasNext() && iteratingForIntersection)
								{
									lastProcessedAttribute = (NameIdentifier) intervalAttributesReverseOrderIterator.next();
									orderedArgumentValueBufferList.clear();
									orderedArgumentValueBufferList.addLast(t1.valueBuffer(lastProcessedAttribute));
									orderedArgumentValueBufferList.addLast(t2.valueBuffer(lastProcessedAttribute));
									OperatorImplementation_V0104 intervalIntersectionOperatorImplementation = (OperatorImplementation_V0104) ((Map) orderedOperatorMap.get(lastProcessedAttribute)).get("IINTERSECT");
									ValueBuffer intervalIntersectionResultValueBuffer = intervalIntersectionOperatorImplementation.executeOperator(orderedArgumentValueBufferList);
									orderedArgumentValueBufferList.clear();
									orderedArgumentValueBufferList.addLast(intervalIntersectionResultValueBuffer);
									OperatorImplementation_V0104 intervalIsEmptyOperatorImplementation = (OperatorImplementation_V0104) ((Map) orderedOperatorMap.get(lastProcessedAttribute)).get("ISEMPTYINTERVAL");
									iteratingForIntersection = (!DbmsBooleanImplementation.getJavaBoolean(intervalIsEmptyOperatorImplementation.executeOperator(orderedArgumentValueBufferList)));
									if (iteratingForIntersection) {
										attributeIdentifierIntervalResultValueBufferMap.put(lastProcessedAttribute, intervalIntersectionResultValueBuffer);
									}
								}
								// RANGEMINUS of each tuple and its copy whose walked attributes
								// carry the common intervals gives that tuple's leftover pieces.
								// The union tuple takes t1's values, the common intervals, and
								// IUNION of both tuples at lastProcessedAttribute.
								if (attributeIdentifierIntervalResultValueBufferMap.size() > 0)
								{
									Map t1PointAttributeValueBufferMap = new HashMap(t1.getAttributeIdentifierValueMap());
									t1PointAttributeValueBufferMap.putAll(attributeIdentifierIntervalResultValueBufferMap);
									Collection minusResultCollection1 = RANGEMINUS_TUPLE_TUPLE_STRING.computeDifferenceForSamePartitionTuples(t1, new TupleBuffer(t1PointAttributeValueBufferMap, 0), orderedOperatorMap, dbmsDefinerIdentifierMap, orderedArgumentValueBufferList);
									Map t2PointAttributeValueBufferMap = new HashMap(t2.getAttributeIdentifierValueMap());
									t2PointAttributeValueBufferMap.putAll(attributeIdentifierIntervalResultValueBufferMap);
									Collection minusResultCollection2 = RANGEMINUS_TUPLE_TUPLE_STRING.computeDifferenceForSamePartitionTuples(t2, new TupleBuffer(t2PointAttributeValueBufferMap, 0), orderedOperatorMap, dbmsDefinerIdentifierMap, orderedArgumentValueBufferList);
									Map unionAttributeIdentifierValueBufferMap = new HashMap(t1PointAttributeValueBufferMap);
									orderedArgumentValueBufferList.clear();
									orderedArgumentValueBufferList.addLast(t1.valueBuffer(lastProcessedAttribute));
									orderedArgumentValueBufferList.addLast(t2.valueBuffer(lastProcessedAttribute));
									OperatorImplementation_V0104 intervalUnionOperatorImplementation = (OperatorImplementation_V0104) ((Map) orderedOperatorMap.get(lastProcessedAttribute)).get("IUNION");
									// When no intersection was empty, lastProcessedAttribute is
									// the first attribute, and the intersection placed there by
									// putAll is overwritten by the union.
									unionAttributeIdentifierValueBufferMap.put(lastProcessedAttribute, intervalUnionOperatorImplementation.executeOperator(orderedArgumentValueBufferList));
									TupleBuffer unionTuple = new TupleBuffer(true, unionAttributeIdentifierValueBufferMap);
									nextRoundTuples.addAll(minusResultCollection1);
									nextRoundTuples.addAll(minusResultCollection2);
									nextRoundTuples.add(unionTuple);
								} else {
									// The map is empty only when the last attribute's intersection
									// was already empty. lastProcessedAttribute is then that last
									// attribute, and the pair becomes t1 with that interval
									// replaced by IUNION of both.
									Map resultMap = new HashMap(t1.getAttributeIdentifierValueMap());
									orderedArgumentValueBufferList.clear();
									orderedArgumentValueBufferList.addLast(t1.valueBuffer(lastProcessedAttribute));
									orderedArgumentValueBufferList.addLast(t2.valueBuffer(lastProcessedAttribute));
									OperatorImplementation_V0104 operatorImplementation = (OperatorImplementation_V0104) ((Map) orderedOperatorMap.get(lastProcessedAttribute)).get("IUNION");
									resultMap.put(lastProcessedAttribute, operatorImplementation.executeOperator(orderedArgumentValueBufferList));
									nextRoundTuples.add(new TupleBuffer(true, resultMap));
								}
							}
							else // =1
							{
								// Same one-attribute union as in the INTERSECTABLE case.
								NameIdentifier intervalAttributeName = (NameIdentifier) orderedOperatorMap.keySet().iterator().next();
								Map resultMap = new HashMap(t1.getAttributeIdentifierValueMap());
								orderedArgumentValueBufferList.clear();
								orderedArgumentValueBufferList.addLast(t1.valueBuffer(intervalAttributeName));
								orderedArgumentValueBufferList.addLast(t2.valueBuffer(intervalAttributeName));
								OperatorImplementation_V0104 operatorImplementation = (OperatorImplementation_V0104) ((Map) orderedOperatorMap.values().iterator().next()).get("IUNION");
								resultMap.put(intervalAttributeName, operatorImplementation.executeOperator(orderedArgumentValueBufferList));
								nextRoundTuples.add(new TupleBuffer(true, resultMap));
							}
							break;
						// OK leaves the pair untouched, and the scan moves on.
						default:
					}

				}
				// Taking t1 out before its scan keeps it from being compared with itself, and each
				// pair of round tuples is compared at most once, when the earlier of the two in
				// partitionSet's order is t1.
				setOfTuplesToIterateInIteratorTwo.remove(t1);
				Iterator iteratorTuple2 = setOfTuplesToIterateInIteratorTwo.iterator();
				// Repeats the settled scan, except that every replaced t2 is removed from this set
				// and recorded in consumedThisRound, so the outer loop skips it later.
				while (iteratorTuple2.hasNext() && checkForMinus)
				{
					TupleBuffer t2 = (TupleBuffer) iteratorTuple2.next();
					PNFState partitionState = classifyPartitionState(t1, t2, orderedOperatorMap);
					switch (partitionState)
					{
						case INTERSECTABLE:
							if (orderedOperatorMap.size() > 1)
							{
								iteratorTuple2.remove();
								// The same split as against settled tuples, but t2 is a tuple of
								// the current round, so it is recorded in consumedThisRound to keep it
								// out of the settled set.
								consumedThisRound.add(t2);
								Collection normalizedPartitionTupleSet = RANGEMINUS_TUPLE_TUPLE_STRING.computeDifferenceForSamePartitionTuples(t2, (TupleBuffer) RANGEINTERSECT_TUPLE_TUPLE_STRING.computeRangeIntersectionForSamePartitionTuples(t1, t2, orderedOperatorMap, orderedArgumentValueBufferList).iterator().next(), orderedOperatorMap, dbmsDefinerIdentifierMap, orderedArgumentValueBufferList);
								nextRoundTuples.addAll(normalizedPartitionTupleSet);
							} else // = 1
							{
								checkForMinus = false;
								// This drops t1 from partitionSet; t2 is still there and is
								// skipped later through consumedThisRound.
								partitionSetIterator.remove();
								iteratorTuple2.remove();
								consumedThisRound.add(t2);
								NameIdentifier intervalAttributeName = (NameIdentifier) orderedOperatorMap.keySet().iterator().next();
								Map resultMap = new HashMap(t1.getAttributeIdentifierValueMap());
								orderedArgumentValueBufferList.clear();
								orderedArgumentValueBufferList.addLast(t1.valueBuffer(intervalAttributeName));
								orderedArgumentValueBufferList.addLast(t2.valueBuffer(intervalAttributeName));
								OperatorImplementation_V0104 operatorImplementation = (OperatorImplementation_V0104) ((Map) orderedOperatorMap.values().iterator().next()).get("IUNION");
								resultMap.put(intervalAttributeName, operatorImplementation.executeOperator(orderedArgumentValueBufferList));
								nextRoundTuples.add(new TupleBuffer(true, resultMap));
							}
							break;
						case REARRANGEABLE:
							checkForMinus = false;
							partitionSetIterator.remove();
							iteratorTuple2.remove();
							consumedThisRound.add(t2);
							// Same rebuilding as for a settled partner; only the bookkeeping above
							// differs.
							if (orderedOperatorMap.size() > 1)
							{
								Iterator intervalAttributesReverseOrderIterator = intervalAttributesReverseOrderLinkedList.descendingIterator();
								boolean iteratingForIntersection = true;
								Map attributeIdentifierIntervalResultValueBufferMap = new HashMap();
								NameIdentifier lastProcessedAttribute = null;
								while (intervalAttributesReverseOrderIterator.hasNext() && iteratingForIntersection)
								{
									lastProcessedAttribute = (NameIdentifier) intervalAttributesReverseOrderIterator.next();
									orderedArgumentValueBufferList.clear();
									orderedArgumentValueBufferList.addLast(t1.valueBuffer(lastProcessedAttribute));
									orderedArgumentValueBufferList.addLast(t2.valueBuffer(lastProcessedAttribute));
									OperatorImplementation_V0104 intervalIntersectionOperatorImplementation = (OperatorImplementation_V0104) ((Map) orderedOperatorMap.get(lastProcessedAttribute)).get("IINTERSECT");
									ValueBuffer intervalIntersectionResultValueBuffer = intervalIntersectionOperatorImplementation.executeOperator(orderedArgumentValueBufferList);
									orderedArgumentValueBufferList.clear();
									orderedArgumentValueBufferList.addLast(intervalIntersectionResultValueBuffer);
									OperatorImplementation_V0104 intervalIsEmptyOperatorImplementation = (OperatorImplementation_V0104) ((Map) orderedOperatorMap.get(lastProcessedAttribute)).get("ISEMPTYINTERVAL");
									iteratingForIntersection = (!DbmsBooleanImplementation.getJavaBoolean(intervalIsEmptyOperatorImplementation.executeOperator(orderedArgumentValueBufferList)));
									if (iteratingForIntersection) {
										attributeIdentifierIntervalResultValueBufferMap.put(lastProcessedAttribute, intervalIntersectionResultValueBuffer);
									}
								}
								if (attributeIdentifierIntervalResultValueBufferMap.size() > 0)
								{
									Map t1PointAttributeValueBufferMap = new HashMap(t1.getAttributeIdentifierValueMap());
									t1PointAttributeValueBufferMap.putAll(attributeIdentifierIntervalResultValueBufferMap);
									Collection minusResultCollection1 = RANGEMINUS_TUPLE_TUPLE_STRING.computeDifferenceForSamePartitionTuples(t1, new TupleBuffer(t1PointAttributeValueBufferMap, 0), orderedOperatorMap, dbmsDefinerIdentifierMap, orderedArgumentValueBufferList);
									Map t2PointAttributeValueBufferMap = new HashMap(t2.getAttributeIdentifierValueMap());
									t2PointAttributeValueBufferMap.putAll(attributeIdentifierIntervalResultValueBufferMap);
									Collection minusResultCollection2 = RANGEMINUS_TUPLE_TUPLE_STRING.computeDifferenceForSamePartitionTuples(t2, new TupleBuffer(t2PointAttributeValueBufferMap, 0), orderedOperatorMap, dbmsDefinerIdentifierMap, orderedArgumentValueBufferList);
									Map unionAttributeIdentifierValueBufferMap = new HashMap(t1PointAttributeValueBufferMap);
									orderedArgumentValueBufferList.clear();
									orderedArgumentValueBufferList.addLast(t1.valueBuffer(lastProcessedAttribute));
									orderedArgumentValueBufferList.addLast(t2.valueBuffer(lastProcessedAttribute));
									OperatorImplementation_V0104 intervalUnionOperatorImplementation = (OperatorImplementation_V0104) ((Map) orderedOperatorMap.get(lastProcessedAttribute)).get("IUNION");
									unionAttributeIdentifierValueBufferMap.put(lastProcessedAttribute, intervalUnionOperatorImplementation.executeOperator(orderedArgumentValueBufferList));
									TupleBuffer unionTuple = new TupleBuffer(true, unionAttributeIdentifierValueBufferMap);
									nextRoundTuples.addAll(minusResultCollection1);
									nextRoundTuples.addAll(minusResultCollection2);
									nextRoundTuples.add(unionTuple);
								} else {
									Map resultMap = new HashMap(t1.getAttributeIdentifierValueMap());
									orderedArgumentValueBufferList.clear();
									orderedArgumentValueBufferList.addLast(t1.valueBuffer(lastProcessedAttribute));
									orderedArgumentValueBufferList.addLast(t2.valueBuffer(lastProcessedAttribute));
									OperatorImplementation_V0104 operatorImplementation = (OperatorImplementation_V0104) ((Map) orderedOperatorMap.get(lastProcessedAttribute)).get("IUNION");
									resultMap.put(lastProcessedAttribute, operatorImplementation.executeOperator(orderedArgumentValueBufferList));
									nextRoundTuples.add(new TupleBuffer(true, resultMap));
								}
							}
							else // =1
							{
								NameIdentifier intervalAttributeName = (NameIdentifier) orderedOperatorMap.keySet().iterator().next();
								Map resultMap = new HashMap(t1.getAttributeIdentifierValueMap());
								orderedArgumentValueBufferList.clear();
								orderedArgumentValueBufferList.addLast(t1.valueBuffer(intervalAttributeName));
								orderedArgumentValueBufferList.addLast(t2.valueBuffer(intervalAttributeName));
								OperatorImplementation_V0104 operatorImplementation = (OperatorImplementation_V0104) ((Map) orderedOperatorMap.values().iterator().next()).get("IUNION");
								resultMap.put(intervalAttributeName, operatorImplementation.executeOperator(orderedArgumentValueBufferList));
								nextRoundTuples.add(new TupleBuffer(true, resultMap));
							}
							break;
						default:
					}
				}
				// A t1 that was consumed or joined is not settled, because its content continues
				// in next-round tuples.
				if (checkForMinus)
				{
					settledThisRound.add(t1);
				}
			}
			settledTuples.addAll(settledThisRound);
			// Only the tuples created in this round are compared next round, both with each other
			// and with the settled set.
			partitionSet = new HashSet(nextRoundTuples);
			setOfTuplesToIterateInIteratorTwo = new HashSet(nextRoundTuples);
		}
		return settledTuples;
	}

	/**
	 * Two-phase packing. The first phase runs only with more than one interval attribute. It
	 * repeatedly replaces an intersecting pair by their range intersection and by each tuple minus
	 * that intersection, using MINUSUSING_RELATION_RELATION. The second phase repeatedly merges
	 * pairs for which findMergeableAttribute names an attribute, combining that attribute with
	 * IUNION. partitionSet2 holds the running result and is returned, partitionSet holds the
	 * tuples created in the last round, and each phase ends when a round creates none.
	 */
	public static Set packPartitionOld(Collection partitionCollection, MyReadOnlyLinkedHashMap orderedOperatorMap, Map dbmsDefinerIdentifierMap)
	{
		LinkedList orderedArgumentValueBufferList = new LinkedList();
		LinkedList intersectionArgumentList = new LinkedList();
		Set r = new HashSet();
		Set partitionSet = new HashSet(partitionCollection);
		// partitionSet1 is the pool of partners for the current scans, and partitionSet2 is the
		// running result.
		Set partitionSet1 = new HashSet(partitionCollection);
		Set partitionSet2 = new HashSet(partitionCollection);
		Set toRemoveSet;
		Set reachability;
		int operatorMapSize;

		operatorMapSize = orderedOperatorMap.size();
		toRemoveSet = new HashSet();
		reachability = new HashSet();
		if (operatorMapSize > 1)
		{
			do
			{
				Iterator partitionSetIterator = partitionSet.iterator();
				while (partitionSetIterator.hasNext())
				{
					TupleBuffer t1 = (TupleBuffer) partitionSetIterator.next();
					// t1 leaves the partner pool before its scan, even when it was already
					// replaced as a partner, so each pair is tried at most once per round.
					partitionSet1.remove(t1);
					// toRemoveSet holds tuples already replaced as a partner t2 in this round;
					// they are not scanned as t1.
					if (!toRemoveSet.contains(t1))
					{
						boolean checkForMinus = true;
						Iterator partitionSetIterator1 = partitionSet1.iterator();
						while (partitionSetIterator1.hasNext() && checkForMinus)
						{
							TupleBuffer t2 = (TupleBuffer) partitionSetIterator1.next();
							Collection intersectionCollection = RANGEINTERSECT_TUPLE_TUPLE_STRING.computeRangeIntersectionForSamePartitionTuples(t1, t2, orderedOperatorMap, intersectionArgumentList);
							int intersectionCollectionSize = intersectionCollection.size();
							// A non-empty intersection ends t1's scan. In partitionSet2, t1 and t2
							// are replaced by tr and by each tuple minus tr, and the same new
							// tuples are queued in r for the next round.
							if (intersectionCollectionSize > 0)
							{
								checkForMinus = false;
								TupleBuffer tr = (TupleBuffer) intersectionCollection.iterator().next();
								Set s1 = new HashSet();
								s1.add(t1);
								Set s = new HashSet();
								s.add(tr);
								Set r1 = MINUSUSING_RELATION_RELATION.computeRangeDifferenceOnSamePartitionRelationsAndPack(s1, s, orderedOperatorMap, dbmsDefinerIdentifierMap);
								s1.clear();
								s1.add(t2);
								Set r2 = MINUSUSING_RELATION_RELATION.computeRangeDifferenceOnSamePartitionRelationsAndPack(s1, s, orderedOperatorMap, dbmsDefinerIdentifierMap);
								r.addAll(r1);
								r.addAll(r2);
								r.add(tr);
								toRemoveSet.add(t2); // to remove from tuple set
								partitionSetIterator1.remove();
								partitionSet2.remove(t1);
								partitionSet2.remove(t2);
								partitionSet2.addAll(r1);
								partitionSet2.addAll(r2);
								partitionSet2.add(tr);
							}
						}
					}
				}
				// The next round scans only the newly created tuples, against the whole current
				// result.
				partitionSet = r;
				partitionSet1.clear();
				partitionSet1.addAll(partitionSet2);
				r = new HashSet();
				toRemoveSet.clear();
			} while (partitionSet.size() > 0);
		}
		// The merge phase starts from the whole result of the first phase, or from the input copy
		// when that phase was skipped.
		partitionSet.addAll(partitionSet2);
		partitionSet1.clear();
		partitionSet1.addAll(partitionSet2);
		r = new HashSet();
		toRemoveSet.clear();
		do
		{
			Iterator partitionSetIterator = partitionSet.iterator();
			while (partitionSetIterator.hasNext())
			{
				TupleBuffer t1 = (TupleBuffer) partitionSetIterator.next();
				partitionSet1.remove(t1);
				// reachability holds tuples already merged into another tuple in this round; they
				// are not used as t1.
				if (!reachability.contains(t1))
				{
					Iterator partitionSetIterator1 = partitionSet1.iterator();
					TupleBuffer tr1 = null;
					TupleBuffer t2;
					ValueBuffer mr1;
					OperatorImplementation_V0104 operatorImplementation;
					// True until t1 has merged once; after that, further partners are folded into
					// tr1 instead.
					boolean checkForMerge1 = true;
					while (partitionSetIterator1.hasNext())
					{
						t2 = (TupleBuffer) partitionSetIterator1.next();
						NameIdentifier attributeForMerge1 = null;
						NameIdentifier attributeForMerge2;
						if (checkForMerge1)
						{
							attributeForMerge2 = findMergeableAttribute(t1, t2, (Map) orderedOperatorMap);
							// tr1 is t1 with the named attribute replaced by IUNION of both
							// values. tr1 replaces t1 and t2 in partitionSet2 and is queued in r.
							if (attributeForMerge2 != null)
							{
								checkForMerge1 = false;
								operatorImplementation = (OperatorImplementation_V0104) ((Map) orderedOperatorMap.get(attributeForMerge2)).get("IUNION");
								orderedArgumentValueBufferList.clear();
								orderedArgumentValueBufferList.addLast(t1.valueBuffer(attributeForMerge2));
								orderedArgumentValueBufferList.addLast(t2.valueBuffer(attributeForMerge2));
								mr1 = operatorImplementation.executeOperator(orderedArgumentValueBufferList); // This is the merge of the intervals of the first attribute for which they can be merged
								Map tr1AttributeIdentifierValueBufferMap = new HashMap(t1.getAttributeIdentifierValueMap());
								tr1AttributeIdentifierValueBufferMap.put(attributeForMerge2, mr1);
								tr1 = new TupleBuffer(tr1AttributeIdentifierValueBufferMap, 0);
								r.add(tr1);
								reachability.add(t2);
								partitionSet2.remove(t1);
								partitionSet2.remove(t2);
								partitionSet2.add(tr1);
								checkForMerge1 = false;
								partitionSetIterator1.remove();
							}
						} else {
							attributeForMerge2 = findMergeableAttribute(t1, t2, (Map) orderedOperatorMap);
							if ((attributeForMerge2 != null) && (attributeForMerge2.equalsNameIdentifier(attributeForMerge1)))
							{
								// Folding into tr1: the previous tr1 leaves partitionSet2, and the
								// extended tuple takes its place.
								partitionSet2.remove(tr1);
								operatorImplementation = (OperatorImplementation_V0104) ((Map) orderedOperatorMap.get(attributeForMerge1)).get("IUNION");
								orderedArgumentValueBufferList.clear();
								orderedArgumentValueBufferList.addLast(tr1.valueBuffer(attributeForMerge1));
								orderedArgumentValueBufferList.addLast(t2.valueBuffer(attributeForMerge1));
								mr1 = operatorImplementation.executeOperator(orderedArgumentValueBufferList); // This is the merge of the new partition tuple (tr1) and the new arriving tuple (t2)
								Map tr1AttributeIdentifierValueBufferMap = new HashMap(tr1.getAttributeIdentifierValueMap());
								tr1AttributeIdentifierValueBufferMap.put(attributeForMerge1, mr1);
								tr1 = new TupleBuffer(tr1AttributeIdentifierValueBufferMap, 0);
								r.add(tr1);
								reachability.add(t2);
								partitionSet2.remove(t2);
								partitionSet2.add(tr1);
								partitionSetIterator1.remove();
							}
						}
					}
				}
			}
			// The phase ends after a round with no merges.
			partitionSet = r;
			partitionSet1.clear();
			partitionSet1.addAll(partitionSet2);
			r = new HashSet();
			reachability.clear();
		} while (partitionSet.size() > 0);
		return partitionSet2;
	}


	/**
	 * Splits the relation's tuples with DbmsRelationImplementation.partitionByIdentifier over the
	 * given attribute identifier set, and packs each partition on its own with packPartition. The
	 * results are united into a new RelationBuffer, so tuples from different partitions are never
	 * compared.
	 */
	public static RelationBuffer computePack(RelationBuffer relationBuffer, MyReadOnlyLinkedHashMap orderedOperatorMap, Set partitioningComputedReachableAttributeIdentifierSet, Map dbmsDefinerIdentifierMap)
	{
		Set resultSet = new HashSet();
		Map partitions = DbmsRelationImplementation.partitionByIdentifier(relationBuffer.getTupleBufferCollection(), partitioningComputedReachableAttributeIdentifierSet);
		Iterator partitionsEntrySetIterator = partitions.entrySet().iterator();
		while (partitionsEntrySetIterator.hasNext())
		{
			Map.Entry partition = (Map.Entry) partitionsEntrySetIterator.next();
			resultSet.addAll(PACK_RELATION_STRING.packPartition((Collection) partition.getValue(), orderedOperatorMap, dbmsDefinerIdentifierMap));
		}
		return new RelationBuffer(resultSet);
	}

	/**
	 * Checks the identifiers against the heading in set order and throws at the first problem.
	 * NonExistingAttributeException comes when getTypeDeclaration reports NotFoundException, and
	 * AttributeNotIntervalTypedException when the type is not interval typed. Only when all
	 * identifiers pass, or the set is empty, is the details object built.
	 */
	public static PACKInvocationResultDetails validateExpressionDetails(Heading heading, LinkedHashSet identifierSet, String toString, Collection orderedOperatorImplementationCollection) throws AttributeNotIntervalTypedException, NonExistingAttributeException {
		Iterator identifierSetIterator = identifierSet.iterator();
		while (identifierSetIterator.hasNext())
		{
			NameIdentifier nameIdentifier = (NameIdentifier) identifierSetIterator.next();
			try {
				if (!heading.getTypeDeclaration(nameIdentifier).isIntervalTyped()) {
					throw new AttributeNotIntervalTypedException(nameIdentifier.getString());
				}
			} catch (NotFoundException e) {
				throw new NonExistingAttributeException(nameIdentifier.getString());
			}
		}
		return new PACKInvocationResultDetails(heading, toString, orderedOperatorImplementationCollection, identifierSet);
	}
}

/*
 * Evaluates a source expression, unpacks each resulting tuple into point tuples using the heading
 * map and the interval type implementations, and keeps only the projected attributes when the
 * source has more. The unpacked tuples are gathered in a HashSet, so duplicates from unpacking or
 * projection are merged before the sink builds the result collection.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.typeimplementations.UNPACK_RELATION;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlyMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class TupleProjector2 extends TupleCollectionExpression {
	/* The RelationExpression whose results have to be processed */
	private CompiledExpression evaluator;

	/**
	 * Heading passed to each unpackTuple call together with the interval type implementations.
	 */
	private MyReadOnlyLinkedHashMap headingMap;

	/* The type implementations table that is needed to unpack the relation */
	private MyReadOnlyMap intervalTypeImplementations;

	/*
	 * The Evaluator that receives the set of unpacked result tuples
	 */
	private CollectionFactory tupleSink;

	/* The names of the attributes to project */
	private NameIdentifier[] projectedNames;

	TupleProjector2(
		CompiledExpression a_evaluator, MyReadOnlyLinkedHashMap a_headingMap, CollectionFactory a_sink,
		Set attributeNameSet, MyReadOnlyMap a_intervalTypeImplementations) {
		super();
		evaluator = a_evaluator;
		headingMap = a_headingMap;
		this.intervalTypeImplementations = a_intervalTypeImplementations;
		tupleSink = a_sink;
		// The names are copied into a new array at construction, in the set's iteration order;
		// later changes to the set do not affect it.
		projectedNames = (NameIdentifier[])attributeNameSet.toArray(new NameIdentifier[0]);
	}

	@Override
	public TupleCollectionBuffer evaluateToTuples(Transaction a_context, Map previousBindings) {
		Collection incomingTuples =
			((TupleCollectionBuffer)evaluator.evaluate(a_context, previousBindings)).getTupleBufferCollection();
		/*
		 * Projection is only needed when the incoming tuples have more attributes than the
		 * projected names
		 */
		boolean requiresProjection =
			incomingTuples.size() > 0
				&& ((TupleBuffer)incomingTuples.iterator().next()).getAttributeIdentifierValueMap().size() > projectedNames.length;

		Set projectedTuples = new HashSet();
		for (Iterator tupleIterator = incomingTuples.iterator(); tupleIterator.hasNext();) {
			TupleBuffer aNestedTuple = (TupleBuffer)tupleIterator.next();
			// One nested tuple can unpack to many tuple maps, one per combination of points.
			Set unpackedTuples =
				UNPACK_RELATION.unpackTuple(
					aNestedTuple,
					intervalTypeImplementations,
					headingMap);

			for (Iterator unpackedIterator = unpackedTuples.iterator(); unpackedIterator
				.hasNext();) {
				MyReadOnlyMap aTupleMap = (MyReadOnlyMap)unpackedIterator.next();
				if (requiresProjection) {
					// Only the attributes listed in projectedNames are kept.
					projectedTuples.add(
						new TupleBuffer(MyMap.intersect(aTupleMap, projectedNames), 0));
				} else {
					projectedTuples.add(new TupleBuffer(aTupleMap, 0));
				}
			}
		}
		// The sink decides the concrete collection type of the result.
		return tupleSink.toTupleCollection(projectedTuples);
	}

	@Override
	long count(Transaction a_context) {
		// Counts the source tuples before unpacking and projection, so the real result can be
		// larger or smaller.
		return evaluator.count(a_context);
	}
}

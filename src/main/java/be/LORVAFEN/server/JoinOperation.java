/*
 * Implements the built-in JOIN operator as one shared instance that hands out the objects doing
 * the work. create builds a JoinInvocation, createOperator picks a result buffer by whether the
 * heading has interval-typed attributes, and createAggregationOperator returns a
 * JOIN_RELATION_RELATION. packRangeJoinResults runs a packed range join and can narrow its tuples
 * to a group of attributes.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AggregationOperatorImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.JOIN;
import be.LORVAFEN.typeimplementations.JOINUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.JOIN_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

final class JoinOperation extends JOIN implements BuiltinOperator, AggregateFactory2 {

	/**
	 * The factory decides the kind of collection returned, and caseValues goes straight to the
	 * join. An empty join yields an empty collection.
	 */
	static Collection packRangeJoinResults(final Collection left, final Collection right, final MyReadOnlyLinkedHashMap allIntervalTypedAttributeNameIdentifierWithIntervalImplementationsList, final NameIdentifier[] group, final CollectionFactory factory, Map caseValues) {
		final Collection results = factory.newCollection();

		final Collection joinResults
				=JOINUSING_RELATION_RELATION.computeRangeJoinForSamePartitionRelationsAndPack(
				left, right, allIntervalTypedAttributeNameIdentifierWithIntervalImplementationsList, caseValues);
		if (joinResults.size() > 0) {
			// Only the first tuple is checked, so all joined tuples are taken to share its
			// attribute count. Example: a group of two names and a first tuple of three attributes
			// narrows every tuple; with two attributes they are copied as they are.
			final TupleBuffer aResultTupleBuffer = (TupleBuffer) joinResults.iterator().next();
			// joined tuples carrying more attributes than requested are reduced to the group attributes
			if (group.length < aResultTupleBuffer.getAttributeIdentifierValueMap().size()) {

				for (Object o: joinResults) {
					final TupleBuffer tupleBuffer = (TupleBuffer) o;
					results.add(
							new TupleBuffer(
									MyMap.intersect(tupleBuffer.getAttributeIdentifierValueMap(), group), 0
							)
					);
				}
				return results;
			}
		}
		// Reached when the join is empty or its tuples carry no more attributes than group.
		results.addAll(joinResults);
		return results;
	}


	static JoinOperation getInstance() {
		return INSTANCE;
	}

	private static final JoinOperation INSTANCE = new JoinOperation();

	private JoinOperation() {}

	@Override
	public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean buildResult, Transaction transaction, boolean needWrapper) {
		// Passes true as the last flag, where JoinUsingOperation passes false to the same
		// constructor.
		return new JoinInvocation(this, arguments, targetRelvarName, context, variables, buildResult, transaction, needWrapper, true);
	}

	@Override
	public ResultSource createOperator(final Heading resultHeading, final LinkedList operatorNames) {
		// Interval headings get a range-aware buffer whose operator and type maps are both built
		// over the same interval attribute list; other headings get a plain buffer.
		if (resultHeading.hasIntervals()) {

			return new RangeIntersectionBuffer(resultHeading.getAllNonIntervalTypedAttributeNameIdentifiers(),
					IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(resultHeading, resultHeading.getAllIntervalTypedAttributeNameIdentifiersList()),
					IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(resultHeading, resultHeading.getAllIntervalTypedAttributeNameIdentifiersList()));
		} else {
			return new PlainIntersectionBuffer();
		}
	}

	@Override
	public AggregationOperatorImplementation createAggregationOperator(final Heading resultHeading, LinkedList operatorNames) {
		// Passes the heading as both arguments and ignores intervals, unlike JoinUsingOperation.
		return JOIN_RELATION_RELATION.getInstance(resultHeading, resultHeading);
	}
}

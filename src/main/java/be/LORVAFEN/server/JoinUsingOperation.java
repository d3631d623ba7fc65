/*
 * Implements the built-in JOINUSING operator as one shared instance. It mirrors JoinOperation
 * except that create flags the invocation differently and the aggregation operator depends on
 * whether the result heading has interval-typed attributes.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AggregationOperatorImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.JOINUSING;
import be.LORVAFEN.typeimplementations.JOINUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.JOIN_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashMap;
import java.util.LinkedList;

final class JoinUsingOperation extends JOINUSING implements BuiltinOperator, AggregateFactory2 {
	static JoinUsingOperation getInstance() {
		return INSTANCE;
	}

	private static final JoinUsingOperation INSTANCE = new JoinUsingOperation();

	private JoinUsingOperation() {}

	@Override
	public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean buildResult, Transaction transaction, boolean needWrapper) {
		// The last flag is false here and true in JoinOperation; the invocation is otherwise built
		// from the same arguments.
		return new JoinInvocation(this, arguments, targetRelvarName, context, variables, buildResult, transaction, needWrapper, false);
	}

	@Override
	public ResultSource createOperator(final Heading resultHeading, final LinkedList operatorNames) {
		// Same choice as JoinOperation: a range-aware buffer built from the non-interval names
		// plus operator and type maps over the interval attributes, or a plain buffer when the
		// heading has none.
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
		// With intervals the interval attribute list is passed as well, selecting the range join;
		// without them the plain relation join is used, as JoinOperation always does.
		return resultHeading.hasIntervals() ? JOINUSING_RELATION_RELATION.getInstance(resultHeading, resultHeading, resultHeading.getAllIntervalTypedAttributeNameIdentifiersList()) :
				JOIN_RELATION_RELATION.getInstance(resultHeading, resultHeading);
	}
}

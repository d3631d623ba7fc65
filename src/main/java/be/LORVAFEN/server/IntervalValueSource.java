package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AggregationOperatorImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NoIdentityElementException;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedList;
import java.util.Map;

/**
 * Aggregates relation values with a built-in relational operator (UNION, INTERSECT, JOIN, ...):
 * the operator is made for the heading of the relations, the interval-typed attributes of that
 * heading being the ones it packs on.
 */
final class IntervalValueSource extends ValueBufferSource {

	/**
	 * The operand is evaluated once per set of bindings; its results are then combined by the
	 * operator below.
	 */
	private final CompiledExpression operand;
	private final AggregationOperatorImplementation operator;

	IntervalValueSource(AggregateFactory2 factory, CompiledExpression operand, Heading heading) {
		this.operand = operand;
		// The operator is built once, here, and packs on every interval-typed attribute of the
		// heading. A heading without interval-typed attributes gives it an empty list.
		this.operator = factory.createAggregationOperator(heading, heading.getAllIntervalTypedAttributeNameIdentifiersList());
	}

	@Override
	ValueBuffer buildBufferFrom(LinkedList valueBuffers) {
		// Combines all collected buffers into one with the relational operator.
		return operator.executeOperator(valueBuffers);
	}

	@Override
	ValueBuffer buildBuffer(Transaction transaction, Map bindings) {
		return operand.evaluate(transaction, bindings);
	}

	@Override
	ValueBuffer emptyBuffer() {
		// Used when there is nothing to aggregate. An operator without an identity element fails
		// here instead of returning a value.
		try {
			return operator.getIdentityElement();
		} catch (NoIdentityElementException e) {
			// the operator defines no identity element
			throw new DbmsRuntimeException(309L, new String[] {operator.getSignature()});
		}
	}

}

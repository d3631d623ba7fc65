/*
 * Supplies value buffers for one aggregation. buildBuffer evaluates the operand expression for a
 * single set of bindings, and buildBufferFrom passes a list of such buffers to the aggregation
 * operator. emptyBuffer answers with the operator's identity element.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AggregationOperatorImplementation;
import be.LORVAFEN.typeimplementations.NoIdentityElementException;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedList;
import java.util.Map;

final class AggregationValueSource extends ValueBufferSource {
	private CompiledExpression operand;
	private AggregationOperatorImplementation operator;
	AggregationValueSource(AggregationOperatorImplementation operator, CompiledExpression operand) {
    	this.operator = operator;
		this.operand = operand;
	}

	@Override
	ValueBuffer buildBufferFrom(LinkedList valueBuffers) {
		return operator.executeOperator(valueBuffers);
	}

	@Override
	ValueBuffer buildBuffer(Transaction aTransaction, Map newBindings) {
		return operand.evaluate(aTransaction, newBindings);
	}

	@Override
	ValueBuffer emptyBuffer() {
		try {
			// With no identity element there is no value to return for zero inputs, so error 309
			// is raised with the operator's signature.
			return operator.getIdentityElement();
		} catch (NoIdentityElementException exc) {
			// the operator defines no identity element
			throw new DbmsRuntimeException(309L,new String[] {operator.getSignature()});
		}
	}

}

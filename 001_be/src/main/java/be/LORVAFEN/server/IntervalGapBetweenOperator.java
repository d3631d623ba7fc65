/*
 * Operator that builds its GAP_BETWEEN implementation from the data type's implementation, the
 * overlap operator's implementation, the descriptor's implementation and a subtraction
 * implementation, and passes the descriptor on to Operator.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;

/**
 * Operator GAP_BETWEEN for intervals.
 */
final class IntervalGapBetweenOperator extends Operator {
	IntervalGapBetweenOperator(String operationName,
		IntervalOverlapsOperator startsAtOp,
		OperatorDescriptor operatorDescriptor,
		OperatorImplementation subtraction, AbstractDataType dataType) {
		super(operationName,
			new IntervalGapBetweenOperatorImplementation(
				dataType.getTypeImplementation(),
				startsAtOp.getOperatorImplementation(),
				operatorDescriptor.getImplementation(), subtraction),
			operatorDescriptor);
	}
}

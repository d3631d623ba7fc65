/*
 * Operator whose implementation decides interval overlap from a start implementation, a start
 * index and the data type name; its result type is BOOLEAN.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;

/**
 * Operator indicating two intervals overlap.
 */
final class IntervalOverlapsOperator extends Operator {

	IntervalOverlapsOperator(String name,
		OperatorImplementation startImplementation, int startIndex,
		String dataTypeName) {
		super(name,
			new IntervalOverlapsOperatorImplementation(startImplementation,
				startIndex, dataTypeName),
			ServerEngine.getType("BOOLEAN", null)); //$NON-NLS-1$
	}

}

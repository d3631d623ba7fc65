/*
 * Builds a BOOLEAN-typed operator whose implementation wraps the given implementation together
 * with an index and complex name.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;

final class IntervalWithinOperator extends Operator {
	IntervalWithinOperator(String theOpName,
	                       OperatorImplementation implementation, int index, String complexName) {
		super(theOpName, new IntervalWithinOperatorImplementation(
				implementation, index, complexName),
				ServerEngine.getType("BOOLEAN", null));
	}
}

package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.GreaterOrEqualOperatorImplementation;

final class GreaterOrEqualOperator extends Operator {

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param operator
	 *            the name of this operator.
	 * @param implementation
	 *            the type operator which will be used to compare values.
	 */
	GreaterOrEqualOperator(String operator, GreaterOrEqualOperatorImplementation implementation) {
		// The result type is always BOOLEAN, looked up by name.
		super(operator, implementation, ServerEngine.findType("BOOLEAN", null));
	}
}

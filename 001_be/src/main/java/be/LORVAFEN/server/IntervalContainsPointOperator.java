package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;

/**
 * This class represents the INTERVAL_CONTAINS_POINT operator.
 * 
 *
 */
final class IntervalContainsPointOperator extends Operator {

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param operator
	 *            the name of the operator.
	 * @param intervalTypeName
	 *            the name of the interval type (the first argument's type).
	 * @param pointTypeName
	 *            the name of the point type (the second argument's type).
	 * @param boundImpl
	 *            the type operator which will be used to compare values.
	 * @param valueSize
	 *            the byte length of one endpoint value in the interval.
	 */
	IntervalContainsPointOperator(String operator, String intervalTypeName, String pointTypeName,
			OperatorImplementation boundImpl, int valueSize) {
		// The point type name moves to the last position in the implementation's constructor.
		super(operator, new IntervalContainsPointOperatorImplementation(intervalTypeName, boundImpl, valueSize,
				pointTypeName), ServerEngine.findType("BOOLEAN", null));
	}
}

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
	 * @param intervalName
	 *            the name of the interval on which the search must be done.
	 * @param intervalType
	 *            the name of the interval type on which the search must be done.
	 * @param boundImpl
	 *            the type operator which will be used to compare values.
	 * @param indexInHeading
	 *            the index passed to the implementation.
	 */
	IntervalContainsPointOperator(String operator, String intervalName, String intervalType,
			OperatorImplementation boundImpl, int indexInHeading) {
		// The interval type argument moves to the last position in the implementation's
		// constructor.
		super(operator, new IntervalContainsPointOperatorImplementation(intervalName, boundImpl, indexInHeading,
				intervalType), ServerEngine.findType("BOOLEAN", null));
	}
}

package be.LORVAFEN.server;

/*package*/ final class IntervalMeetsOperator extends Operator
{
	/**
	 * Creates a new IntervalMeetsOperator.
	 * @param name The name of the new operator.
	 * @param granularity The granularity to use.
	 * @param operatorname The operator name passed to the implementation.
	 */
	IntervalMeetsOperator (String name, int granularity, String operatorname)
	{
		// The granularity is handed to the implementation; the result type is BOOLEAN.
		super (name, new IntervalMeetsOperatorImplementation (granularity, operatorname), ServerEngine.getType ("BOOLEAN", null));
	}
}

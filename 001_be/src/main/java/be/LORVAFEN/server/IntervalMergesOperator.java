package be.LORVAFEN.server;

/*package*/ final class IntervalMergesOperator extends Operator
{
	/**
	 * Creates a new IntervalMergesOperator.
	 * @param name The name of the new operator.
	 * @param overlaps The IntervalOverlapsOperator to use internally.
	 * @param meets The IntervalMeetsOperator to use internally.
	 * @param operatorname The operator name passed to the implementation.
	 */
	IntervalMergesOperator (String name, IntervalOverlapsOperator overlaps, IntervalMeetsOperator meets, String operatorname)
	{
		// The merges check is built on the overlaps and meets operators passed in, and its result
		// is always BOOLEAN.
		super (name, new IntervalMergesOperatorImplementation (overlaps, meets, operatorname), ServerEngine.getType ("BOOLEAN", null));
	}
}

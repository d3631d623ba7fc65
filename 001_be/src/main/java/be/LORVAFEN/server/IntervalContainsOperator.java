package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;

/**
 * This class represents the INTERVAL_CONTAINS operator.
 */
final class IntervalContainsOperator extends Operator {

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param name
	 *            the name of this operator.
	 * @param intervalTypeOp
	 *            the type operator which will be used by the implementation.
	 * @param index
	 *            the index passed to the implementation.
	 * @param type
	 *            the type of the interval.
	 */
	IntervalContainsOperator(String name, OperatorImplementation intervalTypeOp, int index, String type) {
		// The result type is always BOOLEAN, looked up by name. The interval type is passed last
		// to the implementation, unlike the order here.
		super(name, new IntervalContainsOperatorImplementation(intervalTypeOp, index, type),
				ServerEngine.findType("BOOLEAN", null));
	}

}

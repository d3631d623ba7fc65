package be.LORVAFEN.typeimplementations;

/**
 * This exception is thrown if the result of some operation would have to be represented as two separate intervals.
 */
public final class IntervalSplitException extends IllegalArgumentException {
	private static final long serialVersionUID = -8470998665242819483L;

	/**
	 * This is unchecked as an IllegalArgumentException, so executeOperator callers need not
	 * declare it.
	 */
	IntervalSplitException(String message) {
		super(message);
	}
}

package be.LORVAFEN.typeimplementations;

/**
 * A runtime exception indicating a situation where bounds are requested of an interval
 * for which an infinite flag is set in one or more of the respective bits.
 *
 */
public final class InfiniteIntervalsHaveNoBoundsException extends IllegalArgumentException {
	private static final long serialVersionUID = 7643252236927606467L;

	/**
	 * Unchecked, so bound lookups need not declare it; the interval operators catch it and keep
	 * the bound null.
	 */
	InfiniteIntervalsHaveNoBoundsException(String s) {
		super(s);
	}
}

package be.LORVAFEN.typeimplementations;

/**
 * Exception encapsulating tuple for which IntervalEXTEND detects intersection with empty interval.
 *
 */
public class IntersectionWithEmptyIntervalException extends Exception {
	private static final long serialVersionUID = 2804402968655636479L;

	private TupleBuffer tupleBuffer;
	
	/**
	 * Checked, so callers must handle it. The tuple is kept so the handler can tell which tuple
	 * met the empty interval.
	 */
	IntersectionWithEmptyIntervalException(TupleBuffer tupleBuffer) {
		super();
		this.tupleBuffer = tupleBuffer;
	}

	/**
	 * @return a TupleBuffer, the intersection with which the EXTEND operator resulted in an empty interval.
	 */
	public final TupleBuffer getTupleBuffer() {
		// May be null if the exception was built with a null tuple.
		return tupleBuffer;
	}
}

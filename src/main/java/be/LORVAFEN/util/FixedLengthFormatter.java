package be.LORVAFEN.util;

/**
 * The older name of MyFixedLengthFormatter; its static methods are inherited.
 */
public class FixedLengthFormatter extends MyFixedLengthFormatter {

	/**
	 * Private, so the class is never instantiated and callers reach only the inherited static
	 * methods.
	 */
	private FixedLengthFormatter() {
		super();
	}
}

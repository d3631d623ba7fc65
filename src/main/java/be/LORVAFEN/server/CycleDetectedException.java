package be.LORVAFEN.server;

/**
 * Checked exception with no message or cause; callers must catch or declare it.
 */
final class CycleDetectedException extends Exception {
	/**
	 * A new cycle detected exception
	 */
	CycleDetectedException() {	
	}

	private static final long serialVersionUID = -6971002699117835184L;
}

package be.LORVAFEN.server;

/**
 * This exception is thrown when a database shutdown occurs
 */
final class ShutdownException extends Exception {
	/**
	 * Creates a shutdown exception
	 */
	ShutdownException() {
	}

	private static final long serialVersionUID = 7907056396237902428L;
}

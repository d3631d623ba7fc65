package be.LORVAFEN.server;

/**
 * Thrown when a connection is asked to cancel while it is running a command; the command is left
 * to finish.
 */
final class CancelRejectedException extends RuntimeException {

	private static final long serialVersionUID = -2465931285719237311L;

	/**
	 * The message is fixed and no cause is attached.
	 */
	CancelRejectedException() {
		super("Cancel rejected: a command is running");
	}
}

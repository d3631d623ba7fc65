package be.LORVAFEN.server;

/**
 * Signals that a session was aborted.
 */
final class SessionAbortException extends Exception {
	private static final long serialVersionUID = -8583338059922806580L;
}

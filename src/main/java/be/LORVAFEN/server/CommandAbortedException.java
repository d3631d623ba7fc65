package be.LORVAFEN.server;

/**
 * Signals that a command was aborted.
 */
final class CommandAbortedException extends Exception {
	/**
	 * A fixed serial version keeps serialized instances compatible between builds.
	 */
	private static final long serialVersionUID = -8459472267374956253L;
}

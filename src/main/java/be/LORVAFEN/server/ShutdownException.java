package be.LORVAFEN.server;

/**
 * Thrown by the access path lookups of StoredRelvar when no access path has the sought id or
 * name; it has nothing to do with a database shutdown.
 */
final class ShutdownException extends Exception {
	/**
	 * Creates a shutdown exception
	 */
	ShutdownException() {
	}

	/**
	 * Changing this id stops older serialized instances from being deserialized.
	 */
	private static final long serialVersionUID = 7907056396237902428L;
}

package be.LORVAFEN.server;

/**
 * This exception is thrown when a lock conflict is detected
 */
final class LockConflictException extends Exception {
	/**
	 * Creates a lock conflict exception
	 */
	LockConflictException() {
	}

	/**
	 * Keep fixed; changing it breaks deserializing instances written under the old value.
	 */
	private static final long serialVersionUID = 6534207977200657801L;
}

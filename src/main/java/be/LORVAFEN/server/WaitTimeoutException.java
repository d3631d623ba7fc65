package be.LORVAFEN.server;

/**
 * Thrown when a timeout occurs on a wait call
 */
final class WaitTimeoutException extends Exception {
	/**
	 * Creates an exception for when a wait timeout occurs
	 */
	WaitTimeoutException() {
	}

	/**
	 * Keep fixed; changing it breaks deserializing instances written under the old value.
	 */
	private static final long serialVersionUID = -4603658014377807184L;
}

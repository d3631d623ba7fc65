package be.LORVAFEN.server;

/**
 * Checked exception with no message or cause; only its type carries meaning.
 */
final class ConflictException extends Exception {
	/**
	 * A new conflict has been found
	 */
	ConflictException() {	
	}

	private static final long serialVersionUID = -4680067451053188053L;
}

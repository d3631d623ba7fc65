/*
 * Unchecked base for errors about malformed messages; it can be extended only within this package.
 */
package be.LORVAFEN.messages;

public abstract class InvalidMessageException extends RuntimeException {
	private static final long serialVersionUID = 3711726191392718871L;

	InvalidMessageException(String message) {
		super(message);
	}
}

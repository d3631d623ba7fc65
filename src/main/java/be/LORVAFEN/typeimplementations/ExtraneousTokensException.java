/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package be.LORVAFEN.typeimplementations;

public final class ExtraneousTokensException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExtraneousTokensException(final String message) {
		super(message);
	}
}

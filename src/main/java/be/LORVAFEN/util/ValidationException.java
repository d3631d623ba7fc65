package be.LORVAFEN.util;

/**
 * Exception wrapping the cause of a failed validation.
 */
public class ValidationException extends Exception {
	private static final long serialVersionUID = 1019630163433021112L;

	/**
	 * The wrapped exception becomes the cause, and its toString becomes the message.
	 */
	public ValidationException(Exception e) {
		super(e);
	}
}

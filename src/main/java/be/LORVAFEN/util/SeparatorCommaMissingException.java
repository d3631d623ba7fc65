package be.LORVAFEN.util;

/**
 * The separator is missing.
 */
public class SeparatorCommaMissingException extends Exception {
	/**
	 * A fixed serial version keeps serialized instances readable after this class changes.
	 */
	private static final long serialVersionUID = -7013587126681883167L;

	/**
	 * Construct the custom exception.
	 * 
	 * @param text
	 *            The message of the exception.
	 */
	public SeparatorCommaMissingException(final String text) {
		super(text);
	}
}

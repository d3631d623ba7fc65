package be.LORVAFEN.client.jsba;

/**
 * Thrown when a class has no setter for one or more attributes of a heading. The message lists
 * the attributes.
 */
public class SettersMissingException extends Exception {
	private static final long serialVersionUID = 7711386025409219624L;

	/**
	 * The argument becomes the exception message unchanged.
	 */
	public SettersMissingException(String missingAttributes) {
		super(missingAttributes);
	}
}

package be.RENROVEX.PresentationLayer;

/**
 * A WaarException is a Java {@link java.lang.Exception} whose message text is already localized.
 */
public abstract class WaarException extends Exception {

	private static final long serialVersionUID = -5872571776833187540L;

	/**
	 * The text is used as given, and no localization happens here.
	 */
	public WaarException(String localeMessageText) {
		super(localeMessageText);
	}
	
}

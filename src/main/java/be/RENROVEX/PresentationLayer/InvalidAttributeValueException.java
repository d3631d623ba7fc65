package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

/**
 * A value that does not fit its attribute, e.g. text entered in a numeric field. The message
 * names the value, the type and the reason, in that order.
 */
public class InvalidAttributeValueException extends WaarException {

	private static final long serialVersionUID = -2377452917387013442L;

	public InvalidAttributeValueException(String value, String typeName, String reason, Locale locale) {
		// The arguments are passed as value, type name, reason; the localized text decides where
		// each appears.
		super(MyMessageFormat.format(
				I18N.getString(locale, "InvalidAttributeValueException.Text"), //$NON-NLS-1$
				new String[] {value, typeName, reason}));
	}

	/**
	 * For a value that is not of a presentation type, e.g. a date pattern.
	 */
	public InvalidAttributeValueException(String value, String reason, Locale locale) {
		// Only the value and the reason are passed, with no type name.
		super(MyMessageFormat.format(
				I18N.getString(locale, "InvalidAttributeValueException.NoType.Text"), //$NON-NLS-1$
				new String[] {value, reason}));
	}
}

/*
 * Exception whose message is the localized MandatoryFieldMissingException.Text, formatted with the
 * attribute name as its only argument.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

class MandatoryFieldMissingException extends WaarException {
	private static final long serialVersionUID = -1986404465967028864L;

	MandatoryFieldMissingException(String attributeName, Locale locale) {
		super(MyMessageFormat.format(
				I18N.getString(locale,"MandatoryFieldMissingException.Text"), new String[]{attributeName}));
	}
}

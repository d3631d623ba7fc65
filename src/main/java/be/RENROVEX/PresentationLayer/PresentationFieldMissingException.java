/*
 * Builds a WaarException from the localized "PresentationFieldMissingException.Text" pattern, with
 * the field name as the first argument and the presentation name as the second.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

class PresentationFieldMissingException extends WaarException {

	private static final long serialVersionUID = 8821413595676294336L;

	PresentationFieldMissingException(String presentationFieldName, String presentationName, Locale locale) {
		super(MyMessageFormat.format(
				               I18N.getString(locale, "PresentationFieldMissingException.Text")
				               , new String[] {presentationFieldName, presentationName}
				               ));
	}

}

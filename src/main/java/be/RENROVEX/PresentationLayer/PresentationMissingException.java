/*
 * Builds a WaarException from the localized "PresentationMissingException.Text" pattern, with the
 * given name as its only argument.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

class PresentationMissingException extends WaarException {

	private static final long serialVersionUID = 7604321858066677146L;

	PresentationMissingException(String name, Locale locale) {
		super(MyMessageFormat.format(
				I18N.getString(locale, "PresentationMissingException.Text"),
				new String[] { name }));
	}

}

/*
 * Exception whose message is the localized MaximumInvalidPasswordsForUserExceededException.Text,
 * formatted with the user ID as its only argument; the locale picks the resource text.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

class MaximumInvalidPasswordsForUserExceededException extends WaarException {
	private static final long serialVersionUID = 998403438669148578L;

	MaximumInvalidPasswordsForUserExceededException(String userID, Locale locale) {
		super(MyMessageFormat.format(
			I18N.getString(locale, "MaximumInvalidPasswordsForUserExceededException.Text"),
			new String[]{userID}));
	}
}

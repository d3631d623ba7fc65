/*
 * Signals a disabled user ID, with a message taken from the locale's UserIDDisabledException.Text
 * entry and formatted with the ID as its single argument.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

class UserIDDisabledException extends WaarException {

	private static final long serialVersionUID = 6459987714863325884L;

	UserIDDisabledException(String userID, Locale locale) {
		super(MyMessageFormat.format(I18N.getString(locale, "UserIDDisabledException.Text"),
				new String[] {userID}));
	}

}

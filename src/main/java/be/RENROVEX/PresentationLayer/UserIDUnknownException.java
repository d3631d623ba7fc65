/*
 * Signals an unknown user ID, with a message built from the locale's UserIDUnknownException.Text
 * entry and the ID as its sole argument.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

class UserIDUnknownException extends WaarException {

	private static final long serialVersionUID = -6119031138589249619L;

	UserIDUnknownException(String userID, Locale locale) {
		super(MyMessageFormat.format(I18N.getString(locale, "UserIDUnknownException.Text"),
				new String[] {userID}));
	}

}

/*
 * Builds a WaarException from the localized "UserAlreadyExistsException.Text" pattern, with the
 * user id as its only argument.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

class UserAlreadyExistsException extends WaarException {

	private static final long serialVersionUID = 8127743093426272968L;

	UserAlreadyExistsException(String userID, Locale locale) {
		super(MyMessageFormat.format(I18N.getString(locale, "UserAlreadyExistsException.Text"), new String[] {userID}));
	}

}

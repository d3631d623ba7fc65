/*
 * Builds a WaarException from the localized "UnknownUserIDException.Text" pattern, with the user
 * id as its single argument.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

class UnknownUserIDException extends WaarException {

	private static final long serialVersionUID = -3065681462293900821L;

	UnknownUserIDException(String userID, Locale locale) {
		super(MyMessageFormat.format(
				           I18N.getString(locale, "UnknownUserIDException.Text")
				           , new String[] {userID}
				           ));
	}

}

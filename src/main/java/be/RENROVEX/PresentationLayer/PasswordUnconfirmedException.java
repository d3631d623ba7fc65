/*
 * Exception whose message is the PasswordUnconfirmedException.Text resource for the user's locale,
 * formatted with no arguments.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

class PasswordUnconfirmedException
	extends WaarException {

	private static final long serialVersionUID = 7753599232234341406L;

	PasswordUnconfirmedException (
		Locale userLocale
	) {
		super(
			MyMessageFormat.format(
				I18N.getString(userLocale, "PasswordUnconfirmedException.Text"),
				new String [] {}
			)
		);
	}

}

/*
 * Builds a WaarException from the localized "PresentationNotSetException.Text" pattern, with the
 * presentation name, the application name and the message text as its three arguments, in that
 * order.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

class PresentationNotSetException extends WaarException {

	private static final long serialVersionUID = -7187148597432219267L;

	PresentationNotSetException(String presentationName, String applicationName, String messageText, Locale locale) {
		super(MyMessageFormat.format(
				           I18N.getString(locale, "PresentationNotSetException.Text")
				           , new String[] {presentationName, applicationName, messageText}
				    )
				    );
	}

}

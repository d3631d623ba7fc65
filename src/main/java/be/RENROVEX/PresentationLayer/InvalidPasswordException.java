/*
 * A WaarException whose message is the locale's InvalidPasswordException.Text entry, formatted
 * with no arguments.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

class InvalidPasswordException extends WaarException {

	private static final long serialVersionUID = 5515572965469097051L;

	InvalidPasswordException(Locale locale) {
		super(MyMessageFormat.format(I18N.getString(locale, "InvalidPasswordException.Text"), new String[0])); //$NON-NLS-1$
	}

}

/*
 * A WaarException whose message is the locale's InvalidNewPasswordException.Text entry, formatted
 * with no arguments.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

class InvalidNewPasswordException extends WaarException {

	private static final long serialVersionUID = -1420381208107452339L;

	InvalidNewPasswordException(Locale locale) {
		super(MyMessageFormat.format(I18N.getString(locale, "InvalidNewPasswordException.Text"), new String[0])); //$NON-NLS-1$
	}

}

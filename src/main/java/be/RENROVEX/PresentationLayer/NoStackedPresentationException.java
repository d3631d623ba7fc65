/*
 * Exception whose message is the localized NoStackedPresentationException.Text, formatted with an
 * empty argument array.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

class NoStackedPresentationException extends WaarException {
	private static final long serialVersionUID = -5233257953998690434L;

	NoStackedPresentationException(Locale locale) {
		super(MyMessageFormat.format(
				I18N.getString(locale, "NoStackedPresentationException.Text"),
				new String[]{}));
	}
}

/*
 * A public WAARApplicationException that passes the wrapped exception and the locale straight to
 * its superclass constructor.
 */
package be.RENROVEX.PresentationLayer;

import java.util.Locale;

public final class UnspecifiedApplicationException extends WAARApplicationException {

	private static final long serialVersionUID = 3965760497331879766L;

	public UnspecifiedApplicationException(Exception e, Locale locale) {
		super(e, locale);
	}
}

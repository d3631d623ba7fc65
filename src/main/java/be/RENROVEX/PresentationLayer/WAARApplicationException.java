package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

/**
 * Superclass of the exceptions of the applications' presentation logic; the architecture shows
 * the message on the presentation.
 */
public abstract class WAARApplicationException extends WaarException {

	private static final long serialVersionUID = -3050407216301418097L;

	public WAARApplicationException(String localeMessageText) {
		super(localeMessageText);
	}

	/**
	 * The message argument is the exception class name, followed by ":" and the message only when
	 * the message is non-null.
	 */
	public WAARApplicationException(Exception e, Locale locale) {
		// The argument is the class name, plus ":" and the message when there is one. An
		// IOException with message "x" gives "java.io.IOException:x"; with a null message it gives
		// "java.io.IOException".
		super(MyMessageFormat.format(
				I18N.getString(locale, "WAARApplicationException.Text"), //$NON-NLS-1$
				new String[] {e.getClass().getName() + ((e.getMessage() == null) ? "" : (":" + e.getMessage()))})); //$NON-NLS-1$ //$NON-NLS-2$
		// The text keeps only the name and message; the cause keeps the original exception and its
		// stack trace.
		initCause(e);
	}
}

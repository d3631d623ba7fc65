/*
 * Wraps an exception in a WaarException. Its text is the localized
 * "PresentationDefinitionsIOException.Text" pattern, filled with the cause's class name, followed
 * by ":" and the cause's message when that message is not null; for example
 * "java.io.IOException:x".
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

class PresentationDefinitionsIOException extends WaarException {

	private static final long serialVersionUID = -3516246520814250921L;

	PresentationDefinitionsIOException(Exception e, Locale locale) {
		super(MyMessageFormat.format(
				           I18N.getString(locale, "PresentationDefinitionsIOException.Text")
				           , new String[] {
				        		   e.getClass().getName()
				        		   + ((e.getMessage() == null) ? "" : (":" + e.getMessage()))
				                          }
				     ));
	}

}

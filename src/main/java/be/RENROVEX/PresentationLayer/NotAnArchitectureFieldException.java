/*
 * Exception whose message is the localized NotAnArchitectureFieldException.Text, formatted with
 * the field name as the only argument.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

class NotAnArchitectureFieldException extends WaarException {
	private static final long serialVersionUID = 221885243387466266L;

	NotAnArchitectureFieldException(String fieldName, Locale locale) {
		super(MyMessageFormat.format(
				I18N.getString(locale,"NotAnArchitectureFieldException.Text"),
				new String[]{fieldName}));
	}
}

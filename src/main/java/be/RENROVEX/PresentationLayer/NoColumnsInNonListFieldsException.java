/*
 * Exception with the localized NoColumnsInNonListFieldsException.Text message, filled with the
 * field name, the type's class name and the column name, in that order.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

class NoColumnsInNonListFieldsException extends WaarException {
	private static final long serialVersionUID = -2710370942427838914L;

	NoColumnsInNonListFieldsException(String fieldName, String typeClassName, String columnName, Locale locale) {
		super(MyMessageFormat.format(
				I18N.getString(locale, "NoColumnsInNonListFieldsException.Text"),
				new String[]{fieldName, typeClassName, columnName}));
	}
}

/*
 * Exception for a property that the function context does not hold; its message is the localized
 * text with the property name filled in.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

final class FunctionContextDoesNotHoldThisPropertyException extends WaarException{

	private static final long serialVersionUID = 151462834976338368L;

	FunctionContextDoesNotHoldThisPropertyException(String propertyName, Locale locale){
		super(MyMessageFormat.format(I18N.getString(locale,"FunctionContextDoesNotHoldThisPropertyException.Text"),new String[]{propertyName}));
	}

}

/*
 * Presentation type for user ids. encode wraps the raw string in a UserIDValue, and rendering uses
 * a text box unless the style is PASSWORD. The numeric and boolean getWaarValue conversions throw
 * UnsupportedOperationException. checkValidWaarValue accepts only UserIDValue instances and
 * returns them unchanged.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

/**
 * The PresentationType for a userid crossing the application boundary
 * from or to the user sphere to the application sphere.
 *
 */
public class UserID extends PresentationType {

	@Override
    public WaarValue encode(String val, UserData userData, Locale locale) {
    	// Ignores userData and locale and does no validation, so this override never throws
    	// InvalidAttributeValueException.
    	return new UserIDValue(val);
    }

    public Renderer getDefaultPresentationRenderingStyle() {
		return TextBoxRenderer.getInstance();
    }

	@Override
    public String getNakedStringRepresentation(
			                                       WaarValue waarValue
                                                 , OnLinePresentationFunction userFunction
                                                 , PresentationField presentationField
                                                 , Locale locale
                                                 ) {
    	// Any value that is not a UserIDValue makes the cast throw ClassCastException.
    	return ((UserIDValue) waarValue).getUserID();
    }

	@Override
    public Renderer getPresentationRenderingStyle(String renderingStyleName) {
		// Case-insensitive, so "password" also selects PassWordRenderer; any other name, unknown
		// ones included, gives the text box.
		if (renderingStyleName.equalsIgnoreCase("PASSWORD"))
		        return PassWordRenderer.getInstance();
		else
		        return TextBoxRenderer.getInstance();
    }
	
	public WaarValue getWaarValue(int v, Locale locale)
	    { throw new UnsupportedOperationException(); }


	public WaarValue getWaarValue(long v, Locale locale)
	    { throw new UnsupportedOperationException(); }

	@Override
	public WaarValue getWaarValue(boolean b, Locale locale) {
		throw new UnsupportedOperationException();
	}

	@Override
	public WaarValue checkValidWaarValue(WaarValue value, UserData userData)
	    throws InvalidAttributeValueException {
		if (!(value instanceof UserIDValue)) {
			// userData must be non-null here, because the rejection message is localized with its
			// locale.
			Locale locale = userData.getLocale();
		    // The message uses the "DynamicColumnList.InvalidValueClass" pattern, filled with this
		    // type's class name and the rejected value's class name.
		    throw new InvalidAttributeValueException(
		    	                                     value.toWAARString(userData)
		                                             , getClass().getSimpleName()
		                                             , MyMessageFormat.format(
			                                                                I18N.getString(locale, "DynamicColumnList.InvalidValueClass")
		                                                                    , new String[]
		                                                                       {
		                                                                      	  getClass().getName()
		                                                                      	  , value.getClass().getName()
		                                                                       }
		                                                                  )
		                                             , locale
		                                             );
		}
		return value;
	}

}

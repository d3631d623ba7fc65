/*
 * Presentation type for long integers that turns text, int or long input into GenericLongValue and
 * renders it as a text box or password box. fromString turns a NumberFormatException into an
 * InvalidAttributeValueException carrying the parser's message, so "-42" gives -42 while "12a" or
 * "" fails. Conversion from a boolean is unsupported. checkValidWaarValue rejects any value that
 * is not a GenericLongValue and reports it with a localized message.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

public class GenericLong extends PresentationType {

	public static GenericLongValue fromString(String val, Locale locale) throws InvalidAttributeValueException{
		try {
			// Long.parseLong accepts an optional sign but no spaces or digit grouping. A number
			// past the long range, such as "9223372036854775808", also ends up as
			// NumberFormatException.
			return(new GenericLongValue(Long.parseLong(val)));
		} catch (NumberFormatException e) {
			throw new InvalidAttributeValueException(val, GenericLong.class.getSimpleName(),e.getMessage(), locale);
		}
	}
	
	@Override
	public WaarValue encode(String val, UserData userData, Locale locale) throws InvalidAttributeValueException {
		// User data is not used; parsing does not depend on the locale, which only localizes the
		// error.
		return(fromString(val,locale));
	}


	@Override
	public Renderer getDefaultPresentationRenderingStyle() {
		return TextBoxRenderer.getInstance();
	}

	@Override
	public String getNakedStringRepresentation(WaarValue waarValue,OnLinePresentationFunction userFunction, PresentationField presentationField, Locale locale) {
		// Prints plain decimal digits; the cast requires a GenericLongValue.
		return Long.toString(((GenericLongValue)waarValue).getLonginteger());
	}

	@Override
	public Renderer getPresentationRenderingStyle(String renderingStyleName) {
		// The match ignores case, so "password" or "Password" selects the masked renderer; every
		// other name falls back to a text box.
		if(renderingStyleName.equalsIgnoreCase("PASSWORD")){
			return PassWordRenderer.getInstance();
		}
		else{
			return TextBoxRenderer.getInstance();
		}
	}

	@Override
	public WaarValue getWaarValue(int v, Locale locale) {
		// The int widens to long without any loss of value.
		return(new GenericLongValue(v));
	}

	@Override
	public WaarValue getWaarValue(long v, Locale locale) {
		return(new GenericLongValue(v));
	}

	@Override
	public WaarValue getWaarValue(boolean b, Locale locale) {
		throw new UnsupportedOperationException();
	}

	@Override
	public WaarValue checkValidWaarValue(WaarValue value, UserData userData) throws InvalidAttributeValueException {
		if (!(value instanceof GenericLongValue)) {
			Locale locale = userData.getLocale(); 
			throw new InvalidAttributeValueException(value
					.toWAARString(userData), getClass().getSimpleName(),
					MyMessageFormat.format(I18N.getString(locale,
							"DynamicColumnList.InvalidValueClass"),
							new String[] { getClass().getName(),
									value.getClass().getName() }),
									locale);
		}

		// A valid value is returned as the same instance, not a copy.
		return value;
	}



}

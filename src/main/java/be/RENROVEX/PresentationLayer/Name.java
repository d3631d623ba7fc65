/*
 * Handles free-text fields: any string is wrapped unchanged in a NameValue, ints and longs are
 * converted to their decimal text, and booleans are refused. Values render as a text box, or
 * masked when the PASSWORD style is asked for, and only NameValue instances pass validation.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

/**
 * Une zone de type Alphanumerique.
 */
public class Name extends PresentationType {
	@Override
	public WaarValue encode(String val, UserData u, Locale locale) {
		// No length or content check is made, so even an empty string is kept.
		return new NameValue(val);
	}

	@Override
	public Renderer getDefaultPresentationRenderingStyle() {
		return TextBoxRenderer.getInstance();
	}
	@Override
	public String getNakedStringRepresentation(WaarValue w, OnLinePresentationFunction f, PresentationField presentationField, Locale locale) {
		return ((NameValue) w).getName();
	}
	@Override
	public Renderer getPresentationRenderingStyle(String renderingStyleName) {
		// Every style name other than PASSWORD, in any case, falls back to the text box.
		if (renderingStyleName.equalsIgnoreCase("PASSWORD")) return PassWordRenderer.getInstance();
		else return TextBoxRenderer.getInstance();
	}
	@Override
	public WaarValue getWaarValue(int v, Locale locale) {
		// For example 42 becomes the NameValue "42".
		return (new NameValue(Integer.toString(v)));
	}
	@Override
	public WaarValue getWaarValue(long v, Locale locale) {
		return (new NameValue(Long.toString(v)));
	}
	@Override
	public WaarValue getWaarValue(boolean b, Locale locale) {
		throw new UnsupportedOperationException();
	}
	@Override
	public WaarValue checkValidWaarValue(WaarValue value, UserData userData) throws InvalidAttributeValueException {
		if (value instanceof NameValue)
			return value;
		else {
			Locale locale = userData.getLocale();
			throw new InvalidAttributeValueException(value.toWAARString(userData), getClass().getSimpleName(), MyMessageFormat.format(I18N.getString(locale, "DynamicColumnList.InvalidValueClass"), new String[]{getClass().getName(), value.getClass().getName()}), locale);
		}
	}
}

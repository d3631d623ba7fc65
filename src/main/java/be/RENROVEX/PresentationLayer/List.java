/*
 * Describes the presentation type for a multi-row list field: it accepts only ListValue instances
 * as valid and renders every list with ListRenderer, whatever style is asked for. It gives no way
 * to build a value from text or from an int, long or boolean.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

/**
 * La classe List implémente une DynamicColumnList, c'est-a-dire une zone composee de plusieurs colonnes, et
 * de n lignes.
 */
public class List extends PresentationType {
	
	@Override
	public String getNakedStringRepresentation(WaarValue w, OnLinePresentationFunction f, PresentationField p, Locale locale) {
		// The naked text of a list is its row count, so a ListValue with three rows gives "3"; any
		// other value class fails the cast.
		return Integer.toString(((ListValue) w).getRowList().size());
	}
	@Override
	public WaarValue encode(String val, UserData u, Locale locale) throws InvalidAttributeValueException {
		// Lists cannot be typed in, so every string is rejected with a localized message.
		throw new InvalidAttributeValueException(val, getClass().getSimpleName(), I18N.getString(locale,"List.NoEncoding"), locale);
	}
	@Override
    public Renderer getDefaultPresentationRenderingStyle() {
		return ListRenderer.getInstance();
	}

	@Override
    public Renderer getPresentationRenderingStyle(String renderingStyleName) {
		// The style name is ignored.
		return ListRenderer.getInstance();
	}
	@Override
	public WaarValue getWaarValue(int v, Locale locale) {
		throw new UnsupportedOperationException();
	}
	@Override
	public WaarValue getWaarValue(long v, Locale locale) {
		throw new UnsupportedOperationException();
	}
	@Override
	public WaarValue getWaarValue(boolean b, Locale locale) {
		throw new UnsupportedOperationException();
	}
	@Override
	public WaarValue checkValidWaarValue(WaarValue value, UserData userData) throws InvalidAttributeValueException {
		if (value instanceof ListValue)
			return value;
		else {
			Locale locale = userData.getLocale();
			throw new InvalidAttributeValueException(value.toWAARString(userData), getClass().getSimpleName(), MyMessageFormat.format(I18N.getString(locale, "DynamicColumnList.InvalidValueClass"), new String[]{getClass().getName(), value.getClass().getName()}), locale);
		}
	}
}

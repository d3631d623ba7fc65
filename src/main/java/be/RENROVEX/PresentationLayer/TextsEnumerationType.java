package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;
import java.util.Map;

/**
 * An enumeration whose values are texts, each with a label to show, e.g. the language codes with
 * the languages' names. A value is a {@link GenericStringValue} holding one of the texts.
 */
public abstract class TextsEnumerationType extends GenericEnumerationType {

	/**
	 * The map is held by reference, so later changes to the caller's map show here. Its iteration
	 * order is the display order.
	 */
	private Map<String, String> valuesAndLabels;

	public TextsEnumerationType(Map<String, String> valuesAndLabels) {
		this.valuesAndLabels = valuesAndLabels;
	}

	/**
	 * @return the values with their labels, in the order they are shown.
	 */
	final Map<String, String> getValuesAndLabels() {
		return valuesAndLabels;
	}

	/**
	 * Accepts a value, or a label, ignoring case.
	 */
	@Override
	public WaarValue encode(String val, UserData userData, Locale locale) throws InvalidAttributeValueException {
		// Entries are scanned in map order and the first match wins. A label equal to a later
		// entry's key resolves to the earlier entry. A null val matches nothing and throws.
		for (Map.Entry<String, String> entry : valuesAndLabels.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(val) || entry.getValue().equalsIgnoreCase(val)) {
				return new GenericStringValue(entry.getKey());
			}
		}
		throw new InvalidAttributeValueException(val, getClass().getSimpleName(), valuesAndLabels.keySet().toString(), locale);
	}

	@Override
	public Renderer getDefaultPresentationRenderingStyle() {
		return ComboBoxRenderer.getInstance();
	}

	/**
	 * The label of the value; a value that is no key shows as is.
	 */
	@Override
	public String getNakedStringRepresentation(WaarValue waarValue, OnLinePresentationFunction userFunction, PresentationField presentationField, Locale locale) {
		String value = waarValue.toWAARString(userFunction.getUserData());
		return valuesAndLabels.containsKey(value) ? valuesAndLabels.get(value) : value;
	}

	/**
	 * TEXTBOX, in any case, gives a text box; every other style a combo box.
	 */
	@Override
	public Renderer getPresentationRenderingStyle(String renderingStyleName) {
		// The name is compared ignoring case. Unknown names, including empty ones, fall back to
		// the combo box.
		if (renderingStyleName.equalsIgnoreCase("TEXTBOX")) return TextBoxRenderer.getInstance(); //$NON-NLS-1$
		return ComboBoxRenderer.getInstance();
	}

	/**
	 * Text enumerations have no boolean or numeric form.
	 */
	@Override
	public WaarValue getWaarValue(boolean b, Locale locale) {
		throw new UnsupportedOperationException();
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
	public WaarValue checkValidWaarValue(WaarValue value, UserData userData) throws InvalidAttributeValueException {
		// Only keys are accepted here, compared with case. Labels pass encode but not this check.
		if (value instanceof GenericStringValue) {
			if (valuesAndLabels.containsKey(((GenericStringValue) value).getString())) return value;
			Locale locale = userData.getLocale();
			throw new InvalidAttributeValueException(value.toWAARString(userData), getClass().getSimpleName(), valuesAndLabels.keySet().toString(), locale);
		} else {
			// A null value also lands here, and value.toWAARString then throws
			// NullPointerException.
			Locale locale = userData.getLocale();
			throw new InvalidAttributeValueException(value.toWAARString(userData), getClass().getSimpleName(), MyMessageFormat.format(I18N.getString(locale, "DynamicColumnList.InvalidValueClass"), new String[]{getClass().getName(), value.getClass().getName()}), locale);
		}
	}
}

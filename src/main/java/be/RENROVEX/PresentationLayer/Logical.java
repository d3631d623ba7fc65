/*
 * Parses and renders boolean field values. Text is matched, ignoring case, against the localized
 * words for true (on, Y, yes, true) and false (off, N, no, false), first in the user's locale and
 * then in the architecture's default locale. A string found in neither locale fails. Values are
 * shown as "true" or "false" text and drawn as a checkbox unless a password or text box style is
 * asked for.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

public class Logical extends PresentationType {
	@Override
	public WaarValue encode(String stringValue, UserData userData, Locale locale)
	throws InvalidAttributeValueException {
		// The four true words are tested before the false ones, so a word present in both sets for
		// a locale reads as true.
		String localOnValue = I18N.getString(locale, "Logical.On");
		String localYValue = I18N.getString(locale, "Logical.Y");
		String localYesValue = I18N.getString(locale, "Logical.Yes");
		String localTrueValue = I18N.getString(locale, "Logical.True");
		String localOffValue = I18N.getString(locale, "Logical.Off");
		String localNValue = I18N.getString(locale, "Logical.N");
		String localNoValue = I18N.getString(locale, "Logical.No");
		String localFalseValue = I18N.getString(locale, "Logical.False");
		// on essaie d'abord avec la locale de l'utilisateur
		if (stringValue.equalsIgnoreCase(localYesValue)
			|| stringValue.equalsIgnoreCase(localYValue)
			|| stringValue.equalsIgnoreCase(localTrueValue)
			|| stringValue.equalsIgnoreCase(localOnValue))
		{
			return new LogicalValue(true);
		}

		if (stringValue.equalsIgnoreCase(localNoValue)
			|| stringValue.equalsIgnoreCase(localNValue)
			|| stringValue.equalsIgnoreCase(localFalseValue)
			|| stringValue.equalsIgnoreCase(localOffValue))
		{
			return new LogicalValue(false);
		}

		// ensuite on essaie avec la locale default de l'architecture
		Locale architectureLocale = Architecture.getDefaultLocale();
		// The same eight keys are reloaded from the architecture's default locale, so a user with
		// another locale can still type words of the default language.
		localOnValue = I18N.getString(architectureLocale, "Logical.On");
		localYValue = I18N.getString(architectureLocale, "Logical.Y");
		localYesValue = I18N.getString(architectureLocale, "Logical.Yes");
		localTrueValue = I18N.getString(architectureLocale, "Logical.True");
		localOffValue = I18N.getString(architectureLocale, "Logical.Off");
		localNValue = I18N.getString(architectureLocale, "Logical.N");
		localNoValue = I18N.getString(architectureLocale, "Logical.No");
		localFalseValue = I18N.getString(architectureLocale, "Logical.False");
		if (stringValue.equalsIgnoreCase(localYesValue)
			|| stringValue.equalsIgnoreCase(localYValue)
			|| stringValue.equalsIgnoreCase(localTrueValue)
			|| stringValue.equalsIgnoreCase(localOnValue))
		{
			return new LogicalValue(true);
		}

		if (stringValue.equalsIgnoreCase(localNoValue)
			|| stringValue.equalsIgnoreCase(localNValue)
			|| stringValue.equalsIgnoreCase(localFalseValue)
			|| stringValue.equalsIgnoreCase(localOffValue))
		{
			return new LogicalValue(false);
		}
		// The hint lists only the true, false, yes and no words, each followed by a slash, and
		// they come from the default locale because the variables now hold those.
		throw new InvalidAttributeValueException(stringValue, getClass().getSimpleName(),
			  localTrueValue + "/"
			+ localFalseValue + "/"
			+ localYesValue + "/"
			+ localNoValue + "/", locale);
	}

	@Override
	public Renderer getDefaultPresentationRenderingStyle() {
		return CheckBoxRenderer.getInstance();
	}

	@Override
	public String getEmptyNakedStringRepresentation(PresentationField presentationField, Locale locale) {
		return "";
	}

	@Override
	public String getNakedStringRepresentation(WaarValue w, OnLinePresentationFunction f, PresentationField presentationField, Locale locale) {
		// Gives Java's "true" or "false", not a localized word.
		return Boolean.toString(((LogicalValue) w).getValue());
	}

	@Override
	public Renderer getPresentationRenderingStyle(String renderingStyleName) {
		// PASSWORD is matched ignoring case but TEXTBOX only exactly, so "textbox" falls to the
		// checkbox default.
		if (renderingStyleName.equalsIgnoreCase("PASSWORD")) return PassWordRenderer.getInstance();
		if (renderingStyleName.equals("TEXTBOX")) return TextBoxRenderer.getInstance();
		// CHECKBOX ou valeur par defaut
		return CheckBoxRenderer.getInstance();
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
		// Only the boolean factory is supported here; the int and long ones throw.
		return new LogicalValue(b);
	}
	@Override
	public WaarValue checkValidWaarValue(WaarValue value, UserData userData) throws InvalidAttributeValueException {
		if (value instanceof LogicalValue)
			return value;
		else {
			Locale locale = userData.getLocale();
			throw new InvalidAttributeValueException(value.toWAARString(userData), getClass().getSimpleName(), MyMessageFormat.format(I18N.getString(locale, "DynamicColumnList.InvalidValueClass"), new String[]{getClass().getName(), value.getClass().getName()}), locale);
		}
	}
}

/*
 * Presentation type for values that carry a dynamic list of columns, which cannot be created from
 * text or primitives. encode always throws InvalidAttributeValueException with a localized
 * message, and each getWaarValue overload throws UnsupportedOperationException. Rendering always
 * goes through VariableColumnListRenderer. checkValidWaarValue lets ListValue and
 * DynamicColumnListValue instances through unchanged.
 */
package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.Locale;

public class DynamicColumnList extends PresentationType {





	@Override
	public WaarValue encode(String val, UserData userData, Locale locale)
			throws InvalidAttributeValueException {
		throw new InvalidAttributeValueException(
				val,
				getClass().getSimpleName(),
				I18N.getString(locale,
						"DynamicColumnList.NoEncoding"), locale);
	}

	@Override
	public Renderer getDefaultPresentationRenderingStyle() {
		return VariableColumnListRenderer.getInstance();
	}

	@Override
	public String getNakedStringRepresentation(WaarValue waarValue,OnLinePresentationFunction userFunction,
											   PresentationField presentationField, Locale locale) {
		// The plain representation is the number of columns, so a value with three columns gives
		// "3". The cast assumes a DynamicColumnListValue.
		return Integer
				.toString(((DynamicColumnListValue) waarValue).getColumnList().size());
	}

	@Override
	public Renderer getPresentationRenderingStyle(String renderingStyleName) {
		// The style name is ignored, so every requested style gets the same renderer.
		return VariableColumnListRenderer.getInstance();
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
	public WaarValue checkValidWaarValue(WaarValue value, UserData userData)
			throws InvalidAttributeValueException {
		// The rejection message is localized with the user's locale and filled with this type's
		// full class name and the offending value's class name.
		if (!(value instanceof ListValue || value instanceof DynamicColumnListValue)) {
			Locale locale = userData.getLocale(); 
			throw new InvalidAttributeValueException(value
					.toWAARString(userData), getClass().getSimpleName(),
					MyMessageFormat.format(I18N.getString(locale,
							"DynamicColumnList.InvalidValueClass"),
							new String[] { getClass().getName(),
									value.getClass().getName() }),
									locale);
		}

		return value;
	}
}

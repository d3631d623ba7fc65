/*
 * Renders a password field as HTML through one shared instance: an input-enabled field becomes a
 * password-type input, and an output-only field shows masking asterisks instead of its value.
 */
package be.RENROVEX.PresentationLayer;

import java.util.Locale;

final class PassWordRenderer extends Renderer {

	/**
	 * The constructor is private, so getInstance is the only way to get a renderer.
	 */
	private static Renderer instance = new PassWordRenderer();

	static Renderer getInstance() {
		return instance;
	}

	private PassWordRenderer() {
	}

	/**
	 * Caps the masked display at eight characters.
	 */
	private static final String asterisks =
		"********";

	/* (non-Javadoc)
	 * @see be.RENROVEX.PresentationLayer.Renderer#getEmptyHTML(PresentationField, java.util.Locale)
	 */
	@Override
	String getEmptyHTML(
		PresentationField field, Locale userLocale
	) {
		if (field.isInputEnabled()) {
			return new StringBuilder()
				.append("<INPUT type=\"password\"")
				.append(getHTMLControlNameSpec(field))
				.append(getHTMLSizeAttributeSpec(field))
				.append(getHTMLTabIndexSpec(field))
				.append(" value=\"\">")
				.toString();
		} else {
			// An output-only field with no value renders as nothing.
			return "";
		}
	}

	/* (non-Javadoc)
	 * @see be.RENROVEX.PresentationLayer.Renderer#getHTML(WaarValue, OnLinePresentationFunction, PresentationField, java.util.Locale)
	 */
	@Override
	String getHTML(
		WaarValue presentationValue,
		OnLinePresentationFunction function,
		PresentationField field,
		Locale userLocale
	) {
		// The value goes through processEntityRefs before it is placed inside the quoted value
		// attribute.
		String value = processEntityRefs(
			presentationValue.toWAARString(function.getUserData())
		);
		if (field.isInputEnabled()) {
			return new StringBuilder()
				.append("<INPUT type=\"password\"")
				.append(getHTMLControlNameSpec(field))
				.append(getHTMLSizeAttributeSpec(field))
				.append(getHTMLTabIndexSpec(field))
				.append(" value=\"")
				.append(value)
				.append("\">")
				.toString();
		} else {
			// Only the length of the processed value shows, capped at eight: a 12-character value
			// shows 8 asterisks, and a 3-character value shows 3.
			return asterisks.substring(
				0, Math.min(asterisks.length(), value.length())
			);
		}
	}

}

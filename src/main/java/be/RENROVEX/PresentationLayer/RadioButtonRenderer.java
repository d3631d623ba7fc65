package be.RENROVEX.PresentationLayer;

import java.util.Locale;

/**
 * Singleton renderer for numbered enumeration fields: one radio button per label, valued 1, 2, ...
 * when input is enabled, the label otherwise.
 */
final class RadioButtonRenderer extends Renderer {

	private static Renderer instance = new RadioButtonRenderer();

	static Renderer getInstance() {
		return instance;
	}

	private RadioButtonRenderer() {
		super();
	}

	/**
	 * Builds the buttons, checking the one whose label is checkedLabel; the label of each follows
	 * its button.
	 */
	private String getButtonsHTML(PresentationField presentationField, String checkedLabel) {
		// This cast throws ClassCastException when the field's type is not a
		// NumberedEnumerationType.
		String[] labels = ((NumberedEnumerationType) presentationField.getType()).getLabels();
		StringBuilder html = new StringBuilder();
		int optionNumber = 1;
		for (String label : labels) {
			html.append("<INPUT type=\"radio\"")
				.append(getHTMLControlNameSpec(presentationField))
				.append(getHTMLTabIndexSpec(presentationField))
				.append(" value=\"").append(optionNumber++).append('"')
				.append(label.equals(checkedLabel) ? " checked" : "")
				.append('>').append(label);
		}
		return html.toString();
	}

	@Override
	String getEmptyHTML(PresentationField presentationField, Locale locale) {
		// In output mode an empty field renders as nothing at all.
		return presentationField.isInputEnabled() ? getButtonsHTML(presentationField, null) : "";
	}

	/**
	 * The button whose label equals the value's WAAR string is checked.
	 */
	@Override
	String getHTML(WaarValue presentationFieldValue, OnLinePresentationFunction userFunction, PresentationField presentationField, Locale locale) {
		String stringValue = presentationFieldValue.toWAARString(userFunction.getUserData());
		return presentationField.isInputEnabled() ? getButtonsHTML(presentationField, stringValue) : stringValue;
	}

}

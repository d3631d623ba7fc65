package be.RENROVEX.PresentationLayer;

import java.util.Locale;

/**
 * Singleton renderer for logical fields: a check box when input is enabled, the localized yes or
 * no otherwise. A checked box sends the browser's "on", which {@link Logical} reads as true; an
 * unchecked box sends nothing, which {@link Presentation} reads as false.
 */
final class CheckBoxRenderer extends Renderer {

	private static Renderer instance = new CheckBoxRenderer();

	static Renderer getInstance() {
		return instance;
	}

	private CheckBoxRenderer() {
		super();
	}

	@Override
	String getEmptyHTML(PresentationField presentationField, Locale locale) {
		// With input disabled, an empty field renders as nothing rather than as the localized no,
		// because there is no value to show.
		return presentationField.isInputEnabled()
				? "<INPUT type=\"checkbox\""
				   + getHTMLControlNameSpec(presentationField)
				   + getHTMLTabIndexSpec(presentationField)
				   + ">"
				: "";
	}

	@Override
	String getHTML(WaarValue presentationFieldValue, OnLinePresentationFunction userFunction, PresentationField presentationField, Locale locale) {
		// The cast assumes a logical field; a value of any other class throws ClassCastException
		// before anything is rendered.
		boolean checked = ((LogicalValue) presentationFieldValue).getValue();
		return presentationField.isInputEnabled()
				? "<INPUT type=\"checkbox\""
				   + getHTMLControlNameSpec(presentationField)
				   + getHTMLTabIndexSpec(presentationField)
				   + (checked ? " checked" : "")
				   + ">"
				: I18N.getString(locale, checked ? "Logical.Yes" : "Logical.No");
	}

}

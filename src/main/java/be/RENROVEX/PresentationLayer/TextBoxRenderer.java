/*
 * Renders a field as an HTML text INPUT, with name, size and tabindex attributes taken from the
 * PresentationField, using one shared instance. An empty control gets value="". An output-only
 * field gets either nothing (when empty) or its escaped text with no control.
 */
package be.RENROVEX.PresentationLayer;

import java.util.Locale;

final class TextBoxRenderer extends Renderer {

	private static Renderer instance = new TextBoxRenderer();
	
	static Renderer getInstance()
		{ return instance; }
	
	private TextBoxRenderer() {
		super();
	}
	
	String getEmptyHTML(PresentationField presentationField,Locale locale) {
		return presentationField.isInputEnabled()
				? "<INPUT type=\"text\""
				   + getHTMLControlNameSpec(presentationField)
				   + getHTMLSizeAttributeSpec(presentationField)
				   + getHTMLTabIndexSpec(presentationField)
				   + " value=\"\">"
				: "";
	}
	
	String getHTML(WaarValue presentationFieldValue, OnLinePresentationFunction userFunction, PresentationField presentationField, Locale locale) {
		// Converted and escaped even when input is disabled, because the output-only branch also
		// needs the text.
		String stringValue = processEntityRefs(presentationFieldValue.toWAARString(userFunction.getUserData()));
		// For an output-only field, a value a<b is returned as a&lt;b with no INPUT element around
		// it.
		return presentationField.isInputEnabled()
				? "<INPUT type=\"text\""
	                   + getHTMLControlNameSpec(presentationField)
	                   + getHTMLSizeAttributeSpec(presentationField)
	                   + getHTMLTabIndexSpec(presentationField)
	                   + " value=\""
	                   + stringValue + "\">"
				: stringValue;
	}
	

}

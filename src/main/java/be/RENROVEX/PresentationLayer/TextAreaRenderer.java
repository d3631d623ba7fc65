/*
 * Renders a field as a 5-row, 80-column HTML TEXTAREA with an optional tabindex, using one shared
 * instance. When the field's input is disabled, both methods return an empty string, so an
 * output-only field shows nothing.
 */
package be.RENROVEX.PresentationLayer;

import java.util.Locale;

final class TextAreaRenderer extends Renderer {

	private static Renderer instance = new TextAreaRenderer();
	
	static Renderer getInstance()
		{ return instance; }
	
	private TextAreaRenderer() {
		super();
	}

	@Override String getEmptyHTML(PresentationField presentationField,Locale locale) {
		return presentationField.isInputEnabled()
				? "<TEXTAREA name=\""
				   + presentationField.getName()
				   + "\" rows=\"5\" cols=\"80\" size=\"99%\""
				   + getHTMLTabIndexSpec(presentationField)
				   + "></TEXTAREA>"
				: "";
	}
   
	/**
	 * The value is converted to its WAAR string for the current user and escaped by
	 * processEntityRefs before it goes between the tags. Both userFunction and the value are used
	 * only when input is enabled.
	 */
	String getHTML(WaarValue presentationFieldValue, OnLinePresentationFunction userFunction, PresentationField presentationField, Locale locale) {
		return presentationField.isInputEnabled()
				? "<TEXTAREA name=\""
	                   + presentationField.getName() + "\" rows=\"5\" cols=\"80\" size=\"99%\"" 
				       + getHTMLTabIndexSpec(presentationField)
				       + ">"
				       + processEntityRefs(presentationFieldValue.toWAARString(userFunction.getUserData()))
				       + "</TEXTAREA>"
				: "";
	}

}

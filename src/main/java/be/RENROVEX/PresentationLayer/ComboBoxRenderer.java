/*
 * Builds HTML select controls for enumeration-typed presentation fields, or plain text when the
 * field is read-only. Callers reach the single shared renderer through getInstance. getEmptyHTML
 * renders the options with nothing selected, while getHTML converts the field's current value with
 * toWAARString and marks the matching option. Both handle TextsEnumerationType, which supplies a
 * value-to-label map, and NumberedEnumerationType, whose labels are numbered from 1. Any other
 * field type makes them throw IllegalArgumentException.
 */
package be.RENROVEX.PresentationLayer;

import java.util.Locale;
import java.util.Map;

final class ComboBoxRenderer extends Renderer {

	/**
	 * Created eagerly when the class loads; the private constructor means this is the only
	 * instance.
	 */
	private static Renderer instance = new ComboBoxRenderer();
	
	static Renderer getInstance(){
		return instance;
	}
	
	
	private ComboBoxRenderer(){
		super();
	}
	



	/**
	 * When input is disabled this returns an empty string before looking at the type, so a
	 * non-enumeration field only throws when it is editable.
	 */
	String getEmptyHTML(PresentationField presentationField, Locale	locale) {
		if (presentationField.isInputEnabled()) {
			PresentationType presentationFieldType = presentationField.getType();
			if (presentationFieldType instanceof TextsEnumerationType) {
				Map<String, String> valuesAndLabels = ((TextsEnumerationType) presentationFieldType).getValuesAndLabels();
				String htmlFieldValue = "<SELECT NAME=\"" + presentationField.getName() + "\">";
				// Options appear in the map's iteration order, with each key as the submitted
				// value and each entry value as the visible label.
				for (Map.Entry<String, String> entry : valuesAndLabels.entrySet()) {
					htmlFieldValue += "<OPTION VALUE=\"" + entry.getKey() + "\">" + entry.getValue() + "</OPTION>";
				}
				htmlFieldValue += "</SELECT>";
				return htmlFieldValue;
			} else {
				if (presentationFieldType instanceof NumberedEnumerationType) {
					String labels[] = ((NumberedEnumerationType) presentationFieldType).getLabels();
					String htmlFieldValue = "<SELECT NAME=\"" + presentationField.getName() + "\">";
					// Option values are positions counted from 1, so labels {"Low", "High"}
					// produce VALUE="1" and VALUE="2".
					int optionNumber = 1;
					for (String label : labels) {
						htmlFieldValue += "<OPTION VALUE=\"" + optionNumber++ + "\">" + label + "</OPTION>";
					}
					htmlFieldValue += "</SELECT>";
					return htmlFieldValue;
				} else {
					throw new IllegalArgumentException  (	presentationField.getName()	+	" not of type Enumeration");
				}
			}
		} else {
			return "";
		}
	}

	String getHTML(WaarValue presentationFieldValue,	OnLinePresentationFunction	userFunction, PresentationField presentationField, Locale locale) {
		// The value is converted once with the user's data and then serves both for choosing the
		// selected option and for the read-only output.
		String stringValue = presentationFieldValue.toWAARString(userFunction.getUserData());
		PresentationType presentationFieldType = presentationField.getType();
		if (presentationField.isInputEnabled()) {
			if (presentationFieldType instanceof TextsEnumerationType) {
				Map<String, String> valuesAndLabels = ((TextsEnumerationType) presentationFieldType).getValuesAndLabels();
				// The name and tab-index attributes come from the base renderer's helpers, so they
				// match the other controls.
				String htmlFieldValue = "<SELECT" + getHTMLControlNameSpec(presentationField) + getHTMLTabIndexSpec(presentationField) + ">";
				for (Map.Entry<String, String> entry : valuesAndLabels.entrySet()) {
					String optionValue = entry.getKey();
					// Only an option whose key equals the current value string exactly gets the
					// selected attribute; if none match, no option is marked.
					htmlFieldValue += "<OPTION VALUE=\"" + optionValue + "\"" + (optionValue.equals(stringValue) ? " selected=\"selected\"" : "") + ">"	+ entry.getValue() + "</OPTION>";
				}
				htmlFieldValue += "</SELECT>";
				return htmlFieldValue;
			} else {
				if (presentationFieldType instanceof NumberedEnumerationType) {
					String labels[] = ((NumberedEnumerationType) presentationFieldType).getLabels();
					String htmlFieldValue = "<SELECT"	+ getHTMLControlNameSpec(presentationField) + ">";
					int optionNumber = 1;
					for(String label: labels){
						htmlFieldValue += "<OPTION VALUE=\"" + optionNumber++ + "\"" + (label.equals(stringValue) ? " selected=\"selected\"" : "") + ">" + label + "</OPTION>";
					}
					htmlFieldValue += "</SELECT>";
					return htmlFieldValue;
				}
				else{
					throw new IllegalArgumentException(presentationField.getName() + " not of type Enumeration");
				}
			}
		}
		else {
			if (presentationFieldType instanceof TextsEnumerationType) {
				// In read-only mode the label mapped to the current value is shown, and Map.get
				// gives null when the value is not one of the keys.
				return (((TextsEnumerationType) presentationFieldType).getValuesAndLabels()).get(stringValue);
			} else {
				if (presentationFieldType instanceof NumberedEnumerationType) {
					// In read-only mode a numbered enumeration shows the raw value string rather
					// than a label.
					return stringValue;
				}
				else{
					throw new IllegalArgumentException(presentationField.getName() +	" not of type Enumeration");
				}
			}
		}
	}

}

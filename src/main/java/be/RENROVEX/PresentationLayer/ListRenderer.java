package be.RENROVEX.PresentationLayer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton renderer for list fields: each row of the value is written with the field's row
 * template ("<presentation>.<field>.tablerowhtml"), where "[[column]]" takes the bare string form
 * of the column's value and "{{column}}" its rendered HTML, as in the presentation templates.
 */
final class ListRenderer extends Renderer {

	/**
	 * ListRenderer declares no field but this one, so a single shared instance serves every list
	 * field.
	 */
	private static Renderer instance = new ListRenderer();

	static Renderer getInstance() {
		return instance;
	}

	private ListRenderer() {
		super();
	}

	/**
	 * Replaces every occurrence of token in place. The search resumes after the inserted value, so
	 * text inside a value is never rescanned; for example, replacing "[[a]]" in "[[a]]-[[a]]" with
	 * "x" gives "x-x".
	 */
	static void replaceAll(StringBuilder text, String token, String value) {
		int i = 0;
		while ((i = text.indexOf(token, i)) >= 0) {
			text.replace(i, i + token.length(), value);
			i += value.length();
		}
	}

	/**
	 * An empty list has no rows.
	 */
	@Override
	String getEmptyHTML(PresentationField presentationField, Locale locale) {
		return "";
	}

	/**
	 * Values in the row without a column of that name in the field are left out; columns without
	 * a value in the row show empty.
	 */
	@Override
	String getHTML(WaarValue presentationFieldValue, OnLinePresentationFunction userFunction, PresentationField presentationField, Locale locale) {
		StringBuilder html = new StringBuilder();
		for (HashMap<String, WaarValue> row : ((ListValue) presentationFieldValue).getRowList()) {
			// Each row starts from a fresh copy of the template. A placeholder is replaced only
			// when its column key is in the row, and a key mapped to null gets the column's empty
			// forms.
			StringBuilder rowHtml = new StringBuilder(presentationField.getRowTemplateText());
			for (Map.Entry<String, WaarValue> column : row.entrySet()) {
				PresentationField columnField;
				try {
					columnField = presentationField.getColumn(column.getKey(), locale);
				} catch (NoColumnsInNonListFieldsException e) {
					// getHTML declares no checked exception, so this one is wrapped, keeping its
					// message and cause.
					throw new IllegalArgumentException(e.getMessage(), e);
				}
				if (columnField != null) {
					WaarValue value = column.getValue();
					replaceAll(rowHtml, "[[" + column.getKey() + "]]", value == null //$NON-NLS-1$ //$NON-NLS-2$
							? columnField.getType().getEmptyNakedStringRepresentation(columnField, locale)
							: columnField.getType().getNakedStringRepresentation(value, userFunction, columnField, locale));
					replaceAll(rowHtml, "{{" + column.getKey() + "}}", value == null //$NON-NLS-1$ //$NON-NLS-2$
							? columnField.getPresentationRenderer().getEmptyHTML(columnField, locale)
							: columnField.getPresentationRenderer().getHTML(value, userFunction, columnField, locale));
				}
			}
			html.append(rowHtml);
		}
		return html.toString();
	}

}

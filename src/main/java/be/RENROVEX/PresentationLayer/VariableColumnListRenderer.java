package be.RENROVEX.PresentationLayer;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Singleton renderer for lists whose columns are known only at run time: a table with a heading
 * row of the column names and a row per entry. A value that is itself a list is shown as a table
 * nested in its cell.
 */
final class VariableColumnListRenderer extends Renderer {

	/**
	 * Created eagerly with the class; getInstance always returns this one renderer.
	 */
	private static Renderer instance = new VariableColumnListRenderer();

	static Renderer getInstance() {
		return instance;
	}

	private VariableColumnListRenderer() {
		super();
	}

	/**
	 * A {@link DynamicColumnListValue} names its columns; for a {@link ListValue} they are the
	 * names found in its rows, in order of appearance.
	 */
	private String getTableHTML(WaarValue listValue, UserData userData) {
		Collection<String> columns;
		LinkedList<HashMap<String, WaarValue>> rows;
		if (listValue instanceof DynamicColumnListValue) {
			columns = ((DynamicColumnListValue) listValue).getColumnList();
			rows = ((DynamicColumnListValue) listValue).getRowList();
		} else {
			// Any value that is not a DynamicColumnListValue is cast to ListValue, so another type
			// here throws ClassCastException.
			rows = ((ListValue) listValue).getRowList();
			// Insertion order with no duplicates: rows keyed {A,B} and {B,C} give the columns A,
			// B, C.
			columns = new LinkedHashSet<String>();
			for (HashMap<String, WaarValue> row : rows) {
				columns.addAll(row.keySet());
			}
		}
		StringBuilder html = new StringBuilder("<TABLE><TR>"); //$NON-NLS-1$
		for (String column : columns) {
			html.append("<TH>").append(processEntityRefs(column)).append("</TH>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		html.append("</TR>"); //$NON-NLS-1$
		for (HashMap<String, WaarValue> row : rows) {
			html.append("<TR>"); //$NON-NLS-1$
			for (String column : columns) {
				// A row without this column gets null and so an empty cell, which keeps every row
				// as wide as the heading.
				WaarValue value = row.get(column);
				html.append("<TD>"); //$NON-NLS-1$
				if (value instanceof DynamicColumnListValue || value instanceof ListValue) {
					// Nested HTML goes in as built, not through processEntityRefs, or its tags
					// would be escaped; names and plain values are escaped.
					html.append(getTableHTML(value, userData));
				} else if (value != null) {
					html.append(processEntityRefs(value.toWAARString(userData)));
				}
				html.append("</TD>"); //$NON-NLS-1$
			}
			html.append("</TR>"); //$NON-NLS-1$
		}
		return html.append("</TABLE>").toString(); //$NON-NLS-1$
	}

	/**
	 * An empty list shows nothing.
	 */
	@Override
	String getEmptyHTML(PresentationField presentationField, Locale locale) {
		return "";
	}

	@Override
	String getHTML(WaarValue presentationFieldValue, OnLinePresentationFunction userFunction, PresentationField presentationField, Locale locale) {
		return getTableHTML(presentationFieldValue, userFunction.getUserData());
	}

}

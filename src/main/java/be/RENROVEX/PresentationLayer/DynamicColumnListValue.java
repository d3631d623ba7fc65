/*
 * Holds a named table made of ordered column names and rows, where each row maps column names to
 * values. Columns and rows are added independently, and no check ties a row's keys to the column
 * list. The getters return the internal lists themselves, so changes made through them change this
 * object.
 */
package be.RENROVEX.PresentationLayer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

public class DynamicColumnListValue implements WaarValue {
	private LinkedList<String> columnList = new LinkedList<String>();
	private String listName;
	private LinkedList<HashMap<String, WaarValue>> rowList = new LinkedList<HashMap<String, WaarValue>>();

	public DynamicColumnListValue(String listName) {
		this.listName = listName;
	}

	public void addColumn(String attributeName) {
		columnList.add(attributeName);
	}
	
	public void addColumns(Set<String> columns){
		// Columns are appended in the set's iteration order, and names already present are added
		// again.
		columnList.addAll(columns);
	}

	public void append(HashMap<String, WaarValue> map) {
		// Each row is added at the end, so rows keep the order in which they were appended.
		rowList.addLast(map);
	}

	public LinkedList<String> getColumnList() {
		return columnList;
	}

	public String getListName() {
		return listName;
	}

	public LinkedList<HashMap<String, WaarValue>> getRowList() {
		return rowList;
	}

	@Override
	public String toString() {
		return rowList.toString();
	}

	@Override
	public String toWAARString(UserData userData) {
		// Both string forms print only the rows; the list name and column list are left out.
		return rowList.toString();

	}

}

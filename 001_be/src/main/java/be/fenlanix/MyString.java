package be.fenlanix;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A utility class for covering String processing.
 */

public class MyString {

	/**
	 * Renders a string containing the comma separated value of the set. 
	 * @param names
	 * @return "name", "name,name" or ""
	 */
	public static String asCSV( Set names ) {
		String csv = "";
		String delim = "";
		Iterator i = names.iterator();
		while (i.hasNext()) {
			// Elements are cast to String, and commas inside names are not escaped.
			csv += delim + (String) i.next();
			delim =  ",";
		}
		return csv;
	}

	/**
	 * Splits the string passed by the delimiter supplied and yields the trimmed,
	 * non-empty names as a list.
	 * 
	 * @param attributeList
	 * @param delimiter
	 * @return the resulting names rendered in the entry order they were specified
	 */
	public static LinkedList getNamesInEntryOrder( String attributeList, char delimiter ) {
		LinkedList nameList = new LinkedList();
		// The delimiter is quoted, so regex characters such as '|' split literally. With ',', " a,
		// ,b," yields [a, b].
		for (String rawName : attributeList.split( Pattern.quote( Character.toString(delimiter) ) )) {
			String name = rawName.trim();
			if (name.length() > 0) {
				nameList.add( name );
			}
		}
		return nameList;
	}

}

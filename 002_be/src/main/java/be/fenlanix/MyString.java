package be.fenlanix;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class MyString {

	/**
	 * Joins elements with commas in iteration order without escaping. An empty set gives "".
	 */
	public static String asCSV(Set<String> set) {
		Iterator<String> i = set.iterator();
		String result = "";
		String sep = "";
		while (i.hasNext()) {
			result = result + sep + i.next();
			sep = ",";
		}
		return result;
	}

	/**
	 * @param in the string to be dissected
	 * @param c the separator
	 * @return the non-empty trimmed names, in the order in which they occur
	 */
	public static LinkedList<String> getNamesInEntryOrder(String in, char c) {
		LinkedList<String> set = new LinkedList<String>();
		// The separator is treated as a regular expression by split.
		for (String name: in.split(Character.toString(c)))
			if ((name = name.trim()).length() > 0)
				set.add(name);
		return set;
	}

}

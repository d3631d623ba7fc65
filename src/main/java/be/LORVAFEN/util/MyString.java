package be.LORVAFEN.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

public class MyString {

	/**
	 * The separator goes to String.split as a regular expression. Pieces are trimmed and empty
	 * ones dropped: "a, ,b" with ',' gives "a" and "b".
	 */
	private static void splitInto (String aString, char aSeparator, final Collection aCollection) {
		for (String lName : aString.split (Character.toString (aSeparator))) {
			lName = lName.trim();
			if (lName.length() > 0)
				aCollection.add (lName);
		}
	}

	/**
	 * Joins with commas and no spaces; an empty collection gives "".
	 */
	public static String asCSV (final Collection<?> aCollection) {
		final StringBuilder lSB = new StringBuilder();
		String lPrefix = "";
		for (final Object lObj : aCollection) {
			lSB.append (lPrefix).append (lObj.toString());
			lPrefix = ",";
		}
		return lSB.toString();
	}
	
	public static Set getNames (String aString, char aSeparator) {
		Set ret = new HashSet();
		splitInto (aString, aSeparator, ret);
		return ret;
	}
	
	public static LinkedList getNamesInEntryOrder (String aString, char aSeparator) {
		LinkedList ret = new LinkedList();
		splitInto (aString, aSeparator, ret);
		return ret;
	}
	
	public static LinkedHashSet getNamesInEntryOrderWithoutDuplicates(String aString, char aSeparator) {
		LinkedHashSet ret = new LinkedHashSet();
		splitInto (aString, aSeparator, ret);
		return ret;
	}

	/**
	 * Returns -1 when there is no whitespace.
	 */
	public static int whiteSpacePos (String aString) {
		for (int i=0; i<aString.length(); i++) {
			if (Character.isWhitespace (aString.charAt (i)))
				return i;
		}
		return -1;
	}

	/**
	 * Finds aString between two terminators, ignoring case, and returns the opening terminator's
	 * index: ";x;Ab;" for "ab" with ';' gives 2.
	 */
	public final static int indexOf (final CharSequence aString, final char aTerminator, final CharSequence aText) {
		final int lTextLength = aText.length();
		final int lStringLength = aString.length();
		int lIndex = 0;
		int lStringIndex = 0;
		int lResultPosition = -1;
		boolean lTestingAlreadyStarted = false;
	
		while (lIndex < lTextLength) {
			char lChar = aText.charAt (lIndex);
		
			if (lTestingAlreadyStarted) {
				if (lStringIndex < lStringLength) {
					// we are testing; testing not finished yet and still
					// inside the search name
					if (Character.toUpperCase (aString.charAt (lStringIndex)) != Character.toUpperCase (lChar)) {
						// we are testing and the search name does not correspond with the text;
						// a mismatching terminator starts the next test, as in ";a;ab;" for "ab"
						lTestingAlreadyStarted = (lChar == aTerminator);
						lStringIndex = 0;
						lResultPosition = lTestingAlreadyStarted ? lIndex : -1;
					} else {
						// search name still matches text; we can go to the next one
						lStringIndex++;
					}
				} else {
					// we had already evaluated the whole search name but we still have to check if it 
					//    ends with the Terminator character
					if (lChar == aTerminator) {
						// we are testing, the search name corresponds with the beginning of the text through length
						// and the text ends just after the search name => match found
						return lResultPosition; 
					} else {
						lTestingAlreadyStarted = false;
						lResultPosition = -1;
					}	
				}
			} else {
				// we are not yet testing
				if (lChar == aTerminator) {
					// found sync point: start testing
					lTestingAlreadyStarted = true;
					lStringIndex = 0;
					lResultPosition = lIndex;
				}
			}
			lIndex++;
		}

		return -1;
	}
	
}

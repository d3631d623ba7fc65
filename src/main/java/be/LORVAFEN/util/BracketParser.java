package be.LORVAFEN.util;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Parses the bracketed texts of the language: a sequence of name(value) pairs such as
 * "A(1)B(2)", where a value may hold nested brackets, e.g. "TUPLE(A(1))". Values are returned as
 * written, still escaped, so they can be parsed again.
 * <p>
 * In escaped text the escape character '\' makes the next character literal, so "A(x\)y)" has the
 * value "x\)y". Only '(', ')' and '\' may be escaped (see {@link #meta(String)}); any other escaped
 * character gives InvalidEscapedCharacterException, and an escape character at the end gives
 * MissingEscapedCharacterException. The NonEscaped methods give '\' no meaning.
 * <p>
 * The name of a pair is the trimmed text before its opening bracket. A name with no opening
 * bracket after it has no value: the Mandatory methods then throw
 * NoValueCorrespondingToNameException, the others give a null value and take the rest of the text
 * as the name.
 */
public final class BracketParser {

	public static final char ESCAPE = '\\';

	private static final char OPEN = '(';

	private static final char CLOSE = ')';

	/**
	 * Escapes every '(', ')' and '\' with a '\', so the text can stand as a value in a bracketed
	 * text: "f(x)" becomes "f\(x\)". unMeta reverses it.
	 */
	public static String meta(String s) {
		final StringBuilder ret = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			// meta escapes exactly the characters checkEscape accepts, so unMeta(meta(s)) gives s
			// back for every s.
			if (isMetaCharacter(c))
				ret.append(ESCAPE);
			ret.append(c);
		}
		return ret.toString();
	}

	/**
	 * Removes the escape characters: "f\(x\)" becomes "f(x)" and "\\" becomes "\".
	 */
	public static String unMeta(String s) throws InvalidEscapedCharacterException, MissingEscapedCharacterException {
		final StringBuilder ret = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ESCAPE) {
				checkEscape(s, i);
				// checkEscape has made sure a character follows, so this charAt stays in range;
				// the ++i keeps the escaped character from being read again as an escape.
				c = s.charAt(++i);
			}
			ret.append(c);
		}
		return ret.toString();
	}

	/**
	 * For texts known to be well escaped: an escape fault is thrown as IllegalArgumentException.
	 */
	public static String unMetaWithoutException(String s) {
		try {
			return unMeta(s);
		} catch (InvalidEscapedCharacterException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		} catch (MissingEscapedCharacterException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * Strips brackets that enclose the whole (trimmed) text, as often as they do: "((a, B))" gives
	 * "a, B", while "(a)(b)" and "f(a)" stay as they are. Text with unbalanced brackets or bad
	 * escapes is returned unchanged.
	 */
	public static String removeSuperfluousOuterBrackets(String s) {
		String ret = s;
		// Only the trimmed copy is tested, so if no bracket pair is stripped, the original text
		// comes back untrimmed.
		String trimmed = s.trim();
		try {
			// The length check stops the loop on empty text: "()" strips to "" and then the loop
			// ends.
			while (trimmed.length() > 1 && trimmed.charAt(0) == OPEN
					&& findClosingBracket(trimmed, 0, true) == trimmed.length() - 1) {
				ret = trimmed.substring(1, trimmed.length() - 1).trim();
				trimmed = ret;
			}
		} catch (NoClosingBracketException | InvalidEscapedCharacterException | MissingEscapedCharacterException e) {
			// not bracketed as a whole: keep what we have
		}
		return ret;
	}

	public static NameValueResult getNameValueFromEscaped(String text, int startPos)
			throws NoClosingBracketException, InvalidEscapedCharacterException, MissingEscapedCharacterException {
		try {
			// With mandatoryValue false, parsePair never throws
			// NoValueCorrespondingToNameException, so this catch can only signal an internal
			// error.
			return parsePair(text, startPos, true, false, true);
		} catch (NoValueCorrespondingToNameException e) {
			throw new InternalErrorException(e);
		}
	}

	public static NameValueResult getNameValueUntrimmedFromEscaped(String text, int startPos)
			throws NoClosingBracketException, InvalidEscapedCharacterException, MissingEscapedCharacterException {
		try {
			return parsePair(text, startPos, true, false, false);
		} catch (NoValueCorrespondingToNameException e) {
			throw new InternalErrorException(e);
		}
	}

	public static NameValueResult getNameAndMandatoryValueFromEscaped(String text, int startPos)
			throws NoValueCorrespondingToNameException, NoClosingBracketException, InvalidEscapedCharacterException,
			MissingEscapedCharacterException {
		return parsePair(text, startPos, true, true, true);
	}

	/**
	 * As getNameAndMandatoryValueFromEscaped, but the value keeps its surrounding white space.
	 */
	public static NameValueResult getNameAndMandatoryValueUntrimmedFromEscaped(String text, int startPos)
			throws NoValueCorrespondingToNameException, NoClosingBracketException, InvalidEscapedCharacterException,
			MissingEscapedCharacterException {
		return parsePair(text, startPos, true, true, false);
	}

	public static NameValueResult getNameValueFromNonEscaped(String text, int startPos) throws NoClosingBracketException {
		try {
			return parsePair(text, startPos, false, false, true);
		} catch (NoValueCorrespondingToNameException | InvalidEscapedCharacterException | MissingEscapedCharacterException e) {
			// With escaped false no escape is ever checked, and with mandatoryValue false no
			// missing value is thrown, so any of these is an internal error.
			throw new InternalErrorException(e);
		}
	}

	public static NameValueResult getNameAndMandatoryValueFromNonEscaped(String text, int startPos)
			throws NoValueCorrespondingToNameException, NoClosingBracketException {
		try {
			return parsePair(text, startPos, false, true, true);
		} catch (InvalidEscapedCharacterException | MissingEscapedCharacterException e) {
			throw new InternalErrorException(e);
		}
	}

	/**
	 * The values of consecutive name(value) pairs, in text order; the names are not kept.
	 * "TUPLE(A(1))TUPLE(A(2))" gives "A(1)" and "A(2)". Blank text gives an empty list.
	 */
	public static LinkedList<String> createListFromEscaped(String text)
			throws NoClosingBracketException, InvalidEscapedCharacterException, MissingEscapedCharacterException,
			NoValueCorrespondingToNameException {
		final LinkedList<String> ret = new LinkedList<String>();
		int pos = 0;
		while (!isBlankFrom(text, pos)) {
			final NameValueResult result = parsePair(text, pos, true, true, true);
			ret.add(result.getNameValuePair().getValue());
			pos = result.getNextParsePos();
		}
		return ret;
	}

	/**
	 * Maps each name of consecutive name(value) pairs to its value. A name given twice throws
	 * DuplicateNameException. When mandatoryValues is false a name without value maps to null.
	 */
	public static HashMap<String, String> createMapFromEscapedString(String text, boolean mandatoryValues)
			throws NoClosingBracketException, InvalidEscapedCharacterException, MissingEscapedCharacterException,
			NoValueCorrespondingToNameException, DuplicateNameException {
		return createMap(text, true, mandatoryValues);
	}

	public static HashMap<String, String> createHashMapFromEscaped(String text)
			throws NoClosingBracketException, InvalidEscapedCharacterException, MissingEscapedCharacterException,
			DuplicateNameException {
		try {
			return createMap(text, true, false);
		} catch (NoValueCorrespondingToNameException e) {
			throw new InternalErrorException(e);
		}
	}

	public static HashMap<String, String> createMapFromEscaped(String text)
			throws NoClosingBracketException, InvalidEscapedCharacterException, MissingEscapedCharacterException,
			DuplicateNameException {
		return createHashMapFromEscaped(text);
	}

	public static HashMap<String, String> createHashMapWithMandatoryValuesFromEscaped(String text)
			throws NoClosingBracketException, InvalidEscapedCharacterException, MissingEscapedCharacterException,
			NoValueCorrespondingToNameException, DuplicateNameException {
		return createMap(text, true, true);
	}

	public static HashMap<String, String> createMapWithMandatoryValuesFromEscaped(String text)
			throws NoClosingBracketException, InvalidEscapedCharacterException, MissingEscapedCharacterException,
			NoValueCorrespondingToNameException, DuplicateNameException {
		return createHashMapWithMandatoryValuesFromEscaped(text);
	}

	public static HashMap<String, String> createHashMapFromNonEscaped(String text)
			throws NoClosingBracketException, DuplicateNameException {
		try {
			return createMap(text, false, false);
		} catch (NoValueCorrespondingToNameException | InvalidEscapedCharacterException | MissingEscapedCharacterException e) {
			throw new InternalErrorException(e);
		}
	}

	public static HashMap<String, String> createMapFromNonEscaped(String text)
			throws NoClosingBracketException, DuplicateNameException {
		return createHashMapFromNonEscaped(text);
	}

	private static HashMap<String, String> createMap(String text, boolean escaped, boolean mandatoryValues)
			throws NoClosingBracketException, InvalidEscapedCharacterException, MissingEscapedCharacterException,
			NoValueCorrespondingToNameException, DuplicateNameException {
		final HashMap<String, String> ret = new HashMap<String, String>();
		int pos = 0;
		while (!isBlankFrom(text, pos)) {
			final NameValueResult result = parsePair(text, pos, escaped, mandatoryValues, true);
			final NameValuePair pair = result.getNameValuePair();
			// containsKey is used instead of the return value of put: a name without value maps to
			// null, and put would then return null for a duplicate too.
			if (ret.containsKey(pair.getName()))
				throw new DuplicateNameException(pair.getName());
			ret.put(pair.getName(), pair.getValue());
			pos = result.getNextParsePos();
		}
		return ret;
	}

	/**
	 * Reads one pair from startPos on. The result's end position is that of the closing bracket,
	 * or the last character of the text for a name without value.
	 */
	private static NameValueResult parsePair(String text, int startPos, boolean escaped, boolean mandatoryValue,
			boolean trimValue) throws NoValueCorrespondingToNameException, NoClosingBracketException,
			InvalidEscapedCharacterException, MissingEscapedCharacterException {
		int nameStart = startPos;
		// Leading white space is skipped, so the name and the search for its bracket start at the
		// first non-blank character.
		while (nameStart < text.length() && Character.isWhitespace(text.charAt(nameStart)))
			nameStart++;
		final int open = findOpeningBracket(text, nameStart, escaped);
		if (open < 0) {
			if (mandatoryValue)
				throw new NoValueCorrespondingToNameException(text.substring(Math.min(startPos, text.length())));
			// With no bracket left, the rest of the text is the name: from "A(1) B" at position 4
			// the name is "B" and the value is null.
			return new NameValueResult(nameStart, text.length() - 1, new NameValuePair(text.substring(nameStart).trim(), null));
		}
		final int close = findClosingBracket(text, open, escaped);
		// The value leaves out the outer brackets but keeps inner ones and escapes, so in
		// "A(x\)y)" it is "x\)y".
		final String value = text.substring(open + 1, close);
		return new NameValueResult(nameStart, close,
				new NameValuePair(text.substring(nameStart, open).trim(), trimValue ? value.trim() : value));
	}

	/**
	 * Position of the first opening bracket from pos on that is not escaped, or -1.
	 */
	private static int findOpeningBracket(String text, int pos, boolean escaped)
			throws InvalidEscapedCharacterException, MissingEscapedCharacterException {
		for (int i = pos; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (escaped && c == ESCAPE) {
				checkEscape(text, i);
				// Skipping the escaped character keeps "\(" from being taken as an opening
				// bracket.
				i++;
			} else if (c == OPEN) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Position of the bracket closing the one at open, counting nested pairs and skipping escaped
	 * characters.
	 */
	private static int findClosingBracket(String text, int open, boolean escaped)
			throws NoClosingBracketException, InvalidEscapedCharacterException, MissingEscapedCharacterException {
		// Counting starts at open itself, so depth becomes 1 there. In "A(B(1))" with open 1,
		// depth runs 1, 2, 1, 0 and 6 is returned.
		int depth = 0;
		for (int i = open; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (escaped && c == ESCAPE) {
				checkEscape(text, i);
				i++;
			} else if (c == OPEN) {
				depth++;
			} else if (c == CLOSE) {
				depth--;
				if (depth == 0)
					return i;
			}
		}
		// Reached when the brackets from open on never balance, as in "A(B(1)".
		throw new NoClosingBracketException(text.substring(open));
	}

	/**
	 * The escape character at pos must be followed by a character that may be escaped.
	 */
	private static void checkEscape(String text, int pos) throws InvalidEscapedCharacterException, MissingEscapedCharacterException {
		if (pos + 1 >= text.length())
			throw new MissingEscapedCharacterException(pos, text);
		// The reported position is that of the escaped character, not of the escape.
		if (!isMetaCharacter(text.charAt(pos + 1)))
			throw new InvalidEscapedCharacterException(pos + 1, text);
	}

	private static boolean isMetaCharacter(char c) {
		return c == OPEN || c == CLOSE || c == ESCAPE;
	}

	/**
	 * A pos at or past the end counts as blank, which ends the parse loops.
	 */
	private static boolean isBlankFrom(String text, int pos) {
		for (int i = pos; i < text.length(); i++) {
			if (!Character.isWhitespace(text.charAt(i)))
				return false;
		}
		return true;
	}

	private BracketParser() {
		// static methods only
	}
}

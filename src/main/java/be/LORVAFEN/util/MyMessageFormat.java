package be.LORVAFEN.util;

import java.text.MessageFormat;

/**
 * A utility class for java.text.MessageFormat keeping single quotes in a
 * template literal.
 */
public class MyMessageFormat {

	/**
	 * Formats messages like java.text.MessageFormat.format(), except it
	 * quotes single quotes, so template specified single quotes don't get
	 * swallowed as escape characters.
	 * 
	 * @param pattern
	 *            a MessageFormat pattern
	 * @param arguments
	 *            as for MessageFormat.format().
	 */
	public static String format( String pattern, Object[] arguments ) {
		// Doubling every quote makes each one literal, so quotes can no longer escape braces:
		// every {n} in the pattern is always treated as an argument.
		return MessageFormat.format( pattern.replaceAll( "'", "''" ), arguments );
	}

	/**
	 * Private constructor: nobody can ever have this (but us)
	 */
	private MyMessageFormat() {
		super();
	}

}

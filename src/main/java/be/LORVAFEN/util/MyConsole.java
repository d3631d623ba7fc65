package be.LORVAFEN.util;

import java.io.Console;

/**
 * A utility class wrapping (some) of the functions pertaining to java.io.Console
 * so that output is silently skipped when no Java console is available.
 **/

public class MyConsole {

    /**
     * Writes a formatted string to this console's output stream using the
     * specified format string. [<b>Only written if Java Console
     * is really available</b>]
     * @param format	Format specification (see java.util.Formatter)
     * 
     * @see java.io.Console
     * @see java.util.Formatter
     */
	public static void format( String format ) {
		// System.console() returns null when the JVM has no interactive console, such as under a
		// redirected stream or an IDE, so output is dropped.
		final Console console = System.console();
		if ( console != null ) {
			// The text is still parsed as a Formatter pattern with no arguments, so any %
			// specifier other than %% or %n throws instead of printing.
			console.format( format );
		}
	}
	
	/**
	 * Private constructor: nobody can ever have this (but us)
	 */
	private MyConsole() {
		super();
	}
}

/*
 * Base checked exception. The two-argument constructor fills the pattern's placeholders from the
 * substitutes through MyMessageFormat, and the other constructor takes a finished message.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

abstract class FormattedException extends Exception {

	private static final long serialVersionUID = 6522047053263192923L;
	
	FormattedException(String formatter, String[] substitutes) {
		this(MyMessageFormat.format(formatter,(Object[])substitutes));
	}

	FormattedException(String message) {
		super(message);
	}

}

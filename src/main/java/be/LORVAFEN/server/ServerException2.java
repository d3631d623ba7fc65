/*
 * Abstract checked exception base that takes a plain message, a pattern with values, or a message
 * with a wrapped cause.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

abstract class ServerException2 extends Exception {
	private static final long serialVersionUID = 6522047053263192923L;

	/**
	 * Fills the pattern with the values, then delegates.
	 */
	ServerException2(final String errorMessage, final String[] values) {
		this(MyMessageFormat.format(errorMessage, values));
	}

	ServerException2(final String error_message) { super(error_message); }

	ServerException2(final String errorMessage, final Exception cause) {
		super(errorMessage, cause);
	}

}

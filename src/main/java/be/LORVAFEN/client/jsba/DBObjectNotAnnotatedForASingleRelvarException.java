package be.LORVAFEN.client.jsba;

import java.util.Arrays;

/**
 * Thrown when a DBObject class is asked for a command of its own relvar while its Relvars
 * annotation is missing or names no single relvar. The message lists the names found, if any.
 */
public class DBObjectNotAnnotatedForASingleRelvarException extends RuntimeException {
	private static final long serialVersionUID = -1504288915830390062L;

	public DBObjectNotAnnotatedForASingleRelvarException() {
		super();
	}

	public DBObjectNotAnnotatedForASingleRelvarException(String[] relvarNames) {
		// Arrays.toString gives e.g. "[A, B]" for two names, and "null" for a null array.
		super(Arrays.toString(relvarNames));
	}
}

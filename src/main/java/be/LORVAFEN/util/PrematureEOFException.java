package be.LORVAFEN.util;

import java.io.EOFException;

/**
 * The stream ended before the expected number of bytes was read.
 */
public class PrematureEOFException extends EOFException {

	private static final long serialVersionUID = -2076958315093532641L;

	public PrematureEOFException(int bytesRead, int bytesExpected) {
		// Both counts go into the message, e.g. "End of stream after 3 of 5 bytes".
		super("End of stream after " + bytesRead + " of " + bytesExpected + " bytes");
	}
}

package be.LORVAFEN.util;

import java.io.IOException;

/**
 * The amount of data we retrieved didn't match the calculated space needed for
 * the whole object.
 */
public class TruncatedIOException extends IOException {
	private static final long serialVersionUID = -4185900603914053068L;

	/**
	 * Construct the exception.
	 * 
	 * @param needed The amount of bytes needed to construct the object.
	 * @param available The available amount of bytes to construct the object.
	 */
	public TruncatedIOException(final int needed, final int available) {
		// Both counts are turned into decimal strings and passed in the order needed, then
		// available, as the message arguments.
		super(MyMessageFormat.format(Messages
				.getString("TruncatedIOException.Message"), new String[] {
				Integer.toString(needed), Integer.toString(available) }));
	}
}

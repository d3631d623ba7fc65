package be.LORVAFEN.util;

import java.util.Base64;

public final class MyB64 {

	/**
	 * The bytes in base 64 (RFC 4648 alphabet, with padding, on one line), as stored for
	 * certificates.
	 */
	public static String getUUencodedString (final byte[] aBytes) {
		// getEncoder never inserts line breaks, however long the input, unlike getMimeEncoder.
		return Base64.getEncoder().encodeToString (aBytes);
	}

	private MyB64() {}
}

package be.LORVAFEN.util;

import java.nio.ByteBuffer;

public final class MyByteBuffer {

	private static final char[] HEXDIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * All bytes from 0 to the limit, whatever the position; the buffer's position is not changed.
	 */
	public static byte[] getBytes (final ByteBuffer aBuffer) {
		// duplicate shares the content but has its own position, so the caller's position stays
		// put. rewind makes remaining equal to the limit.
		final ByteBuffer lBuffer = aBuffer.duplicate();
		lBuffer.rewind();
		final byte[] ret = new byte[lBuffer.remaining()];
		lBuffer.get (ret);
		return ret;
	}

	/**
	 * The bytes from the position to the limit; they are consumed, so the position ends at the
	 * limit.
	 */
	public static byte[] getRemainingBytes (final ByteBuffer aBuffer) {
		final byte[] ret = new byte[aBuffer.remaining()];
		aBuffer.get (ret);
		return ret;
	}

	/**
	 * Compares the bytes from 0 to the limit of both buffers, ignoring their positions.
	 */
	public static boolean equalBytes (final ByteBuffer aBuffer1, final ByteBuffer aBuffer2) {
		// Comparing limits first is a quick exit; equals then compares the bytes from 0 to each
		// limit.
		return aBuffer1.limit() == aBuffer2.limit()
				&& aBuffer1.duplicate().rewind().equals (aBuffer2.duplicate().rewind());
	}

	/**
	 * Two upper-case hex digits per byte, from 0 to the limit: {1, -1} gives "01FF".
	 */
	public static String toHex (final ByteBuffer aBuffer) {
		return toHex (getBytes (aBuffer));
	}

	public static String toHex (final byte[] aBytes) {
		final StringBuilder ret = new StringBuilder (aBytes.length * 2);
		for (byte b: aBytes)
			ret.append (HEXDIGITS[(b >> 4) & 0x0F]).append (HEXDIGITS[b & 0x0F]);
		return ret.toString();
	}

	private MyByteBuffer() {}
}

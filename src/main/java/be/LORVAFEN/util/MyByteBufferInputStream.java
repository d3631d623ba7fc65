/*
 * Adapts a ByteBuffer to InputStream; reads, skips and available all work on the caller's buffer
 * itself, so consumed bytes are gone for any other user of it.
 */
package be.LORVAFEN.util;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads a ByteBuffer from its current position to its limit; reading moves the buffer's position.
 */
public class MyByteBufferInputStream extends InputStream {

	private final ByteBuffer buffer;

	public MyByteBufferInputStream (final ByteBuffer aBuffer) {
		buffer = aBuffer;
	}

	@Override
	public int read() {
		// Masking turns byte -1 into 255, so -1 only ever means end of data.
		return buffer.hasRemaining() ? buffer.get() & 0xFF : -1;
	}

	@Override
	public int read (final byte[] aBytes, final int anOffset, final int aLength) {
		if (aLength == 0)
			return 0;
		if (!buffer.hasRemaining())
			return -1;
		final int lCount = Math.min (aLength, buffer.remaining());
		buffer.get (aBytes, anOffset, lCount);
		return lCount;
	}

	@Override
	public int available() {
		return buffer.remaining();
	}

	@Override
	public long skip (final long aCount) {
		// Clamping keeps a skip between zero and the bytes left.
		final int lCount = (int) Math.max (0, Math.min (aCount, buffer.remaining()));
		buffer.position (buffer.position() + lCount);
		return lCount;
	}
}

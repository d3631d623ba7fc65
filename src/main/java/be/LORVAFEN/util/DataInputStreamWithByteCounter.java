/*
 * Puts a private counting filter beneath a DataInputStream, so that getByteCounter reports how
 * many bytes have been read or skipped through it. The count grows only in the filter's read and
 * skip overrides. Mark and reset are disabled so that the stream never goes back.
 */
package be.LORVAFEN.util;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A DataInputStream that counts the bytes read (and skipped) through it.
 */
public class DataInputStreamWithByteCounter extends DataInputStream {

	public DataInputStreamWithByteCounter(InputStream in) {
		super(new CountingInputStream(in));
	}

	public long getByteCounter() {
		// The cast holds because the constructor always installs a CountingInputStream as the
		// wrapped stream.
		return ((CountingInputStream) this.in).count;
	}

	private static final class CountingInputStream extends FilterInputStream {

		private long count;

		CountingInputStream(InputStream in) {
			super(in);
		}

		@Override
		public int read() throws IOException {
			int b = super.read();
			// A -1 at end of stream is not counted.
			if (b >= 0)
				this.count++;
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int n = super.read(b, off, len);
			// A result of -1 or 0 adds nothing.
			if (n > 0)
				this.count += n;
			return n;
		}

		@Override
		public long skip(long n) throws IOException {
			long skipped = super.skip(n);
			this.count += skipped;
			return skipped;
		}

		/**
		 * Marking is refused: a reset would make the count wrong.
		 */
		@Override
		public boolean markSupported() {
			return false;
		}

		@Override
		public synchronized void mark(int readlimit) {
			// not supported
		}

		@Override
		public synchronized void reset() throws IOException {
			throw new IOException("mark/reset not supported");
		}
	}
}

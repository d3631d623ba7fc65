/*
 * A DataInputStream that counts calls to its single-byte read(); the count rises before the read,
 * so end-of-stream counts too.
 */
package be.LORVAFEN.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class CountingDataInputStream extends DataInputStream {
	/**
	 * Counts only direct calls to this object's read(); the count starts at zero.
	 */
	private long bytesRead = 0L;

	CountingDataInputStream(InputStream in) {
		super(in);
	}

	final long getBytesRead() {
		return this.bytesRead;
	}

	@Override
	public int read() throws IOException {
		++this.bytesRead;
		return super.read();
	}
}

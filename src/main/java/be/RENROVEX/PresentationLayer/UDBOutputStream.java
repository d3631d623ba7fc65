/*
 * Writes each byte's bits to the file in 6-bit groups, most significant first, and sends each
 * group g as the byte 95 - g, so written bytes range from 32 to 95. At close, a leftover group of
 * 2 or 4 bits is padded and flushed.
 */
package be.RENROVEX.PresentationLayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

class UDBOutputStream extends FilterOutputStream {

	private int bits = 0;
	private int buffer = 0;
	private static final int[] mask = { 0, 3, 15, 63 };
	
	UDBOutputStream(File f) throws FileNotFoundException {
		super(new FileOutputStream(f));
	}

	@Override public void close() throws IOException {
		if (bits > 0) {
			// Traced example: write(255) emits 95 - 63 = 32 and keeps 3 with bits = 2. Close then
			// computes 3 << 4 = 48, 48 | 1 = 49 and writes 95 - 49 = 46.
			buffer <<= (6 - bits); // zero at the right for the remainder
			buffer |= (bits >> 1);
			buffer = 95 - buffer;
			super.write(buffer);
		}
		super.close();
	}

	@Override public void write(int b) throws IOException {
		buffer = (buffer << 8) | (b & 255);
		bits += 8;
		int writeb;
		while (bits >= 6) {
			bits -= 6;
			writeb = (buffer >> bits); 
			writeb = 95 - writeb;
			super.write(writeb);
			// bits is 0, 2 or 4 here, so mask[bits >> 1] keeps exactly the bits not yet written.
			buffer &= mask[bits >> 1];
		}
	}

}

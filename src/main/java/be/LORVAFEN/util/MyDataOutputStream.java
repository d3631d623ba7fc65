/*
 * Encodes strings in the modified UTF-8 layout MyDataInputStream decodes: a char count and a byte
 * count, then one to three bytes per char. writeBigUTF uses four-byte big-endian counts and
 * writeSmallUTF two-byte counts. Each first sums the encoded length, then fills one array with
 * header and payload, writes it in a single call and returns the total written.
 */
package be.LORVAFEN.util;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UTFDataFormatException;

public class MyDataOutputStream {

	public static int writeBigUTF(String value, DataOutput out) throws IOException {
		int bytes = 0;
		int strlen = value.length();
		Runtime rt = Runtime.getRuntime();
		long availableMemory = (rt.maxMemory() - (rt.totalMemory() - rt.freeMemory()));
		// Each char takes at most three bytes, so the string is refused when three bytes per char
		// could exceed the heap not currently in use.
		if (strlen > availableMemory / 3) {
			throw new UTFDataFormatException();
		}
		char str[] = new char[strlen];
		value.getChars(0, strlen, str, 0);

		for (int i = 0; i < strlen; i++) {
			char c = str[i];
			// Char 0 falls to the two-byte branch and becomes C0 80, so the payload holds no zero
			// byte.
			if ((c >= 0x0001) && (c <= 0x007F)) {
				bytes += 1;
			} else if (c > 0x07FF) {
				bytes += 3;
			} else {
				bytes += 2;
			}
		}

		// Eight extra bytes hold the two counts; "é" is written as 00 00 00 01 00 00 00 02 C3 A9
		// and 10 is returned.
		byte b[] = new byte[bytes + 8];
		int idx = 0;

		int byteCounter = (strlen >>> 24) & 0xFF;
		b[idx++] = (byte) byteCounter;
		byteCounter = (strlen >>> 16) & 0xFF;
		b[idx++] = (byte) byteCounter;
		byteCounter = (strlen >>> 8) & 0xFF;
		b[idx++] = (byte) byteCounter;
		byteCounter = (strlen >>> 0) & 0xFF;
		b[idx++] = (byte) byteCounter;

		byteCounter = (bytes >>> 24) & 0xFF;
		b[idx++] = (byte) byteCounter;
		byteCounter = (bytes >>> 16) & 0xFF;
		b[idx++] = (byte) byteCounter;
		byteCounter = (bytes >>> 8) & 0xFF;
		b[idx++] = (byte) byteCounter;
		byteCounter = (bytes >>> 0) & 0xFF;
		b[idx++] = (byte) byteCounter;

		int i;
		for (i = 0; i < strlen; i++) {
			char c = str[i];
			if ((c >= 0x0001) && (c <= 0x007F)) {
				b[idx++] = (byte) c;
			} else if (c > 0x07FF) {
				b[idx++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
				b[idx++] = (byte) (0x80 | ((c >> 6) & 0x3F));
				b[idx++] = (byte) (0x80 | ((c >> 0) & 0x3F));
			} else {
				b[idx++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
				b[idx++] = (byte) (0x80 | ((c >> 0) & 0x3F));
			}
		}

		out.write(b);
		return bytes + 8;
	}

	public static int writeSmallUTF(String value, DataOutput out) {
		try {
			int bytes = 0;
			int strlen = value.length();
			// These limits keep both counts within the two-byte fields getSmallUTFString reads
			// back as unsigned shorts.
			if (strlen > 0xFFFE) {
				throw new UTFDataFormatException();
			}
			char str[] = new char[strlen];
			value.getChars(0, strlen, str, 0);

			for (int i = 0; i < strlen; i++) {
				char c = str[i];
				if ((c >= 0x0001) && (c <= 0x007F)) {
					bytes += 1;
				} else if (c > 0x07FF) {
					bytes += 3;
				} else {
					bytes += 2;
				}
			}
			if (bytes > 0xFFFF) {
				throw new UTFDataFormatException();
			}

			byte b[] = new byte[bytes + 4];
			int idx = 0;

			int byteCounter = (strlen >>> 8) & 0xFF;
			b[idx++] = (byte) byteCounter;
			byteCounter = (strlen >>> 0) & 0xFF;
			b[idx++] = (byte) byteCounter;

			byteCounter = (bytes >>> 8) & 0xFF;
			b[idx++] = (byte) byteCounter;
			byteCounter = (bytes >>> 0) & 0xFF;
			b[idx++] = (byte) byteCounter;

			int i;
			for (i = 0; i < strlen; i++) {
				char c = str[i];
				if ((c >= 0x0001) && (c <= 0x007F)) {
					b[idx++] = (byte) c;
				} else if (c > 0x07FF) {
					b[idx++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
					b[idx++] = (byte) (0x80 | ((c >> 6) & 0x3F));
					b[idx++] = (byte) (0x80 | ((c >> 0) & 0x3F));
				} else {
					b[idx++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
					b[idx++] = (byte) (0x80 | ((c >> 0) & 0x3F));
				}
			}

			out.write(b);
			return bytes + 4;
		} catch (Throwable e) {
			// Any failure, including IOException from out.write, is rethrown unchanged, so the
			// method need not declare IOException.
			throw sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}

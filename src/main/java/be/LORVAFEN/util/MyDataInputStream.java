/*
 * Decodes strings in a modified UTF-8 layout, one to three bytes per char, and reads exact byte
 * counts from a stream. getBigUTFString takes four-byte char and byte counts, loads all bytes at
 * once and decodes from the array. getSmallUTFString reads two unsigned-short counts and passes
 * them to getUTFString, which decodes straight from the DataInput and checks both counts at the
 * end. Lead bytes whose high nibble is 8 to 11 or 15 raise UTFDataFormatException.
 */
package be.LORVAFEN.util;

import be.LORVAFEN.util.MyMessageFormat;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;

public class MyDataInputStream {

	public static String getBigUTFString(DataInput dataIs) throws IOException {
		int charLen = dataIs.readInt();
		int byteLen = dataIs.readInt();
		// charLen only sets the buffer's starting capacity; the decoded length follows from the
		// bytes.
		StringBuffer buffer = new StringBuffer(charLen);
		byte[] bytes = new byte[byteLen];
		int idx = 0;

		dataIs.readFully(bytes, 0, byteLen);
		while (idx < byteLen) {
			int advance = 1;
			int c = bytes[idx] & 0xff;

			switch (c >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				break;
			case 12:
			case 13:
				advance = 2;
				if (idx + advance > byteLen) {
					throw new UTFDataFormatException();
				}
				// Only masked bits are used, so the signed byte is harmless; C3 A9 gives (0x03 <<
				// 6) | 0x29 = 0xE9.
				int c2 = bytes[idx + advance - 1];
				if ((c2 & 0xC0) != 0x80) {
					throw new UTFDataFormatException();
				}
				c = ((c & 0x1F) << 6) | (c2 & 0x3F);
				break;
			case 14:
				advance = 3;
				if (idx + advance > byteLen) {
					throw new UTFDataFormatException();
				}
				c2 = bytes[idx + advance - 2];
				int c3 = bytes[idx + advance - 1];
				if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80)) {
					throw new UTFDataFormatException();
				}
				// E2 82 AC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
				c = ((c & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0);
				break;
			default:
				throw new UTFDataFormatException();
			}

			idx += advance;
			buffer.append((char) c);
		}

		return new String(buffer);
	}

	public static String getSmallUTFString(DataInput dataIs) throws IOException {
		// Arguments are evaluated left to right, so the first unsigned short is the char count and
		// the second the byte count, the order writeSmallUTF writes them.
		return getUTFString(dataIs, dataIs.readUnsignedShort(), dataIs.readUnsignedShort());
	}

	public static String getUTFString(DataInput dataIs, int charLen, int byteLen) throws IOException {
		char[] chars = new char[charLen];
		int byteIdx = 0;
		int charIdx = 0;

		// The loop stops at whichever limit is reached first; a multi-byte char near the end can
		// push byteIdx past byteLen, which the check below reports.
		while (charIdx < charLen && byteIdx < byteLen) {
			int c1 = dataIs.readUnsignedByte();
			byteIdx++;
			char c = 0;
			switch (c1 >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				c = (char) c1;
				break;
			case 12:
			case 13:
				int c2 = dataIs.readUnsignedByte();
				byteIdx++;
				if ((c2 & 0xC0) != 0x80) {
					throw new UTFDataFormatException(MyMessageFormat.format("Received UTF byte 2 {0}.", new String[] { Integer.toHexString(c2) }));
				}
				c = (char) (((c1 & 0x1F) << 6) | (c2 & 0x3F));
				break;
			case 14:
				c2 = dataIs.readUnsignedByte();
				byteIdx++;
				int c3 = dataIs.readUnsignedByte();
				byteIdx++;
				if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80)) {
					throw new UTFDataFormatException(MyMessageFormat.format("Received UTF bytes 2-3 {0}-{1}.", new String[] { Integer.toHexString(c2),
							Integer.toHexString(c3) }));
				}
				c = (char) (((c1 & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0));
				break;
			default:
				throw new UTFDataFormatException(MyMessageFormat.format("First UTF byte {0} received.",
						new String[] { Integer.toHexString(c1) }));
			}

			chars[charIdx++] = c;
		}

		// For "Aé" with charLen 2 and byteLen 3, 'A' takes one byte and 'é' two, so both counters
		// match.
		if (charIdx != charLen || byteIdx != byteLen) {
			throw new UTFDataFormatException(MyMessageFormat.format(
					"Specified byte length {0} and char length {1} did not match with UTF data found.  Processed {2} bytes and found {3} chars.",
					new String[] { Integer.toString(byteLen), Integer.toString(charLen), Integer.toString(byteIdx), Integer.toString(charIdx) }));
		}

		return new String(chars);
	}

	public static byte[] readExactNumberOfBytes(DataInputStream in, int byteCnt) throws IOException {
		byte[] result = new byte[byteCnt];
		int cur = 0;

		// read may return fewer bytes than asked, so reading continues into the rest of the array;
		// byteCnt 0 returns an empty array.
		while (cur != byteCnt) {
			int num = in.read(result, cur, byteCnt - cur);
			if (num < 0) {
				throw new PrematureEOFException(cur, byteCnt);
			}
			cur += num;
		}

		return result;
	}
}

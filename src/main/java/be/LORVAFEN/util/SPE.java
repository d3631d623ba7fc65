package be.LORVAFEN.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.LinkedList;

/**
 * SPE - Simple Private Encryption is a simple alternative to RSA. Not as secure
 * as RSA.
 */
public class SPE extends ProprietaryOrJCECipher {
	/**
	 * Table size in SPE: every 10-bit value of a block is mapped through a
	 * table of this size.
	 */
	final static int TABLE_SIZE = 1024;
	/**
	 * The secret key for decryption (private key in RSA).
	 */
	private SPEKey decryptKey;
	/**
	 * The secret key for encryption (public key in RSA).
	 */
	private SPEKey encryptKey;

	/**
	 * Creates a new SPE Object.
	 */
	public SPE() {
		super();
	}

	/**
	 * Transform a block of 5 bytes using a transformation map to another block
	 * of 5 bytes
	 * 
	 * @param in
	 *            The block of bytes to transform
	 * @param out
	 *            Return parameter: The resulting block of bytes
	 * @param fastLookupMap
	 *            The transformation lookup map
	 */
	private static void transformBlock(final byte[] in, final byte[] out,
			final int[] fastLookupMap) {
		// The 40 bits of the five bytes are cut big-endian into four 10-bit indices, each 0..1023,
		// so the table needs TABLE_SIZE entries.
		int i0 = ((in[0] & 0xFF) << 2) | ((in[1] & 0xC0) >> 6);
		int i1 = ((in[1] & 0x3F) << 4) | ((in[2] & 0xF0) >> 4);
		int i2 = ((in[2] & 0x0F) << 6) | ((in[3] & 0xFC) >> 2);
		int i3 = ((in[3] & 0x03) << 8) | (in[4] & 0xFF);

		int j0 = fastLookupMap[i0];
		int j1 = fastLookupMap[i1];
		int j2 = fastLookupMap[i2];
		int j3 = fastLookupMap[i3];

		// The mapped values are packed back in the same order; entries above 1023 would spill
		// their high bits into the neighbouring byte.
		out[0] = (byte) (j0 >> 2);
		out[1] = (byte) (((j0 << 6) & 0xFF) | (j1 >> 4));
		out[2] = (byte) (((j1 << 4) & 0xFF) | (j2 >> 6));
		out[3] = (byte) (((j2 << 2) & 0xFF) | (j3 >> 8));
		out[4] = (byte) (j3 & 0xFF);
	}

	/**
	 * Decrypts a bytestring
	 * 
	 * @param cipherText
	 *            Encrypted byte array
	 * 
	 * @return (byte[]) The decrypted stream
	 */
	@Override
	public byte[] decrypt(final byte[] cipherText) {
		int inPos = 0;
		byte[] inBlock = new byte[5];
		byte[] result = null;

		byte[] outBlock = new byte[5];

		inPos = 0;

		// The input must be encrypt's output: at least one 5-byte block, or an
		// ArrayIndexOutOfBoundsException follows.
		inBlock[0] = cipherText[inPos];
		inBlock[1] = cipherText[inPos + 1];
		inBlock[2] = cipherText[inPos + 2];
		inBlock[3] = cipherText[inPos + 3];
		inBlock[4] = cipherText[inPos + 4];

		transformBlock(inBlock, outBlock, decryptKey.getTable());
		// Byte 0 of the first block is the pad length 0..4; the other four bytes are the first
		// clear bytes.
		int padLength = outBlock[0];
		// E.g. 10 cipher bytes with pad 2 give 10 - 2 - 1 = 7 clear bytes.
		int resultLen = cipherText.length - padLength - 1;
		result = new byte[resultLen];
		if (resultLen > 0)
			result[0] = outBlock[1];
		if (resultLen > 1)
			result[1] = outBlock[2];
		if (resultLen > 2)
			result[2] = outBlock[3];
		if (resultLen > 3)
			result[3] = outBlock[4];

		// Output lands at inPos - 1 because the first block carried only four clear bytes; bytes
		// at or beyond resultLen are padding and are dropped.
		for (inPos = 5; inPos <= cipherText.length - 5; inPos += 5) {
			inBlock[0] = cipherText[inPos];
			inBlock[1] = cipherText[inPos + 1];
			inBlock[2] = cipherText[inPos + 2];
			inBlock[3] = cipherText[inPos + 3];
			inBlock[4] = cipherText[inPos + 4];

			transformBlock(inBlock, outBlock, decryptKey.getTable());
			if (inPos - 1 < resultLen)
				result[inPos - 1] = outBlock[0];
			if (inPos < resultLen)
				result[inPos] = outBlock[1];
			if (inPos + 1 < resultLen)
				result[inPos + 1] = outBlock[2];
			if (inPos + 2 < resultLen)
				result[inPos + 2] = outBlock[3];
			if (inPos + 3 < resultLen)
				result[inPos + 3] = outBlock[4];
		}
		return result;
	}

	/**
	 * Encrypt a chunk of bytes.
	 * 
	 * @param clearText
	 *            Piece of input bytes
	 * 
	 * @return The encrypted byte array
	 */
	@Override
	public byte[] encrypt(final byte[] clearText) {
		final int clearLength = clearText.length;
		// The pad of 0..4 makes clearLength + pad + 1 a multiple of five; e.g. 7 bytes give pad 2
		// and a 10-byte result, an empty array gives a 5-byte result.
		final int padLength = 4 - clearLength % 5;
		byte[] inBlock = new byte[5];
		byte[] result = null;

		byte[] outBlock = new byte[5];
		int outPos = 0;

		result = new byte[clearLength + padLength + 1];

		outPos = 0;
		int inPos = 0;

		inBlock[0] = (byte) padLength;
		if (clearLength > 0) {
			inBlock[1] = clearText[inPos++];
		} else {
			// Missing bytes are filled with 39; decrypt drops filler by length, not by value.
			inBlock[1] = 39;
		}
		if (clearLength > 1) {
			inBlock[2] = clearText[inPos++];
		} else {
			inBlock[2] = 39;
		}
		if (clearLength > 2) {
			inBlock[3] = clearText[inPos++];
		} else {
			inBlock[3] = 39;
		}
		if (clearLength > 3) {
			inBlock[4] = clearText[inPos++];
		} else {
			inBlock[4] = 39;
		}

		transformBlock(inBlock, outBlock, encryptKey.getTable());
		result[outPos++] = outBlock[0];
		result[outPos++] = outBlock[1];
		result[outPos++] = outBlock[2];
		result[outPos++] = outBlock[3];
		result[outPos++] = outBlock[4];

		inPos = 4;

		// Later blocks start at clear byte 4, the first block having taken bytes 0..3; full blocks
		// run while five bytes remain.
		for (inPos = 4; inPos <= clearLength - 5; inPos += 5) {
			inBlock[0] = clearText[inPos];
			inBlock[1] = clearText[inPos + 1];
			inBlock[2] = clearText[inPos + 2];
			inBlock[3] = clearText[inPos + 3];
			inBlock[4] = clearText[inPos + 4];

			transformBlock(inBlock, outBlock, encryptKey.getTable());
			result[outPos++] = outBlock[0];
			result[outPos++] = outBlock[1];
			result[outPos++] = outBlock[2];
			result[outPos++] = outBlock[3];
			result[outPos++] = outBlock[4];
		}

		// The 1 to 4 remaining bytes are filled out to one block.
		if (inPos < clearLength) {
			int i = 0;
			inBlock[i++] = clearText[inPos++];
			if (inPos < clearLength) {
				inBlock[i++] = clearText[inPos++];
			} else {
				inBlock[i++] = 39;
			}
			if (inPos < clearLength) {
				inBlock[i++] = clearText[inPos++];
			} else {
				inBlock[i++] = 39;
			}
			if (inPos < clearLength) {
				inBlock[i++] = clearText[inPos++];
			} else {
				inBlock[i++] = 39;
			}
			if (inPos < clearLength) {
				inBlock[i++] = clearText[inPos++];
			} else {
				inBlock[i++] = 39;
			}

			transformBlock(inBlock, outBlock, encryptKey.getTable());
			result[outPos++] = outBlock[0];
			result[outPos++] = outBlock[1];
			result[outPos++] = outBlock[2];
			result[outPos++] = outBlock[3];
			result[outPos++] = outBlock[4];
		}
		return result;
	}

	/**
	 * Generate the public and private key for encryption/decryption
	 */
	@Override
	public void generatePrivateAndPublicKey(final ProprietaryOrJCECipherCallbackObject cb) {
		// Draws a uniform random permutation of 0..1023: toList becomes the encrypt table,
		// reverseTable its inverse.
		LinkedList<Integer> fromList = new LinkedList<Integer>();
		for (int i = 0; i < TABLE_SIZE;) {
			fromList.addLast(new Integer(i++));
		}
		LinkedList<Integer> toList = new LinkedList<Integer>();

		int[] reverseTable = new int[TABLE_SIZE];
		SecureRandom random = new SecureRandom();
		int pos;
		while (fromList.size() > 0) {
			pos = random.nextInt(fromList.size());
			Integer i = fromList.get(pos);

			fromList.remove(pos);

			toList.addLast(i);

			// E.g. if 700 is drawn first, toList[0] is 700 and reverseTable[700] is 0, so
			// decrypting undoes encrypting.
			reverseTable[i.intValue()] = toList.size() - 1;
		}

		decryptKey = new SPEKey(reverseTable);
		encryptKey = new SPEKey(toList);
	}

	@Override
	public String getAlgorithm() {
		return "SPE";
	}

	/**
	 * Read a published (over the wire) key
	 * 
	 * @param data
	 *            The access to the stream with the byte encoded public SPE key
	 * @throws java.io.IOException
	 *             If the stream misbehaves.
	 */
	@Deprecated
	public void getPublishedKey(final DataInputStream data) throws IOException {
		int i = 0;
		int[] arr;

		// Reads 1024 big-endian shorts for the encrypt table, then 1024 for the decrypt table, the
		// order getPublishInfo writes; a short stream ends in EOFException from readShort.
		arr = new int[TABLE_SIZE];
		i = 0;
		while (i < TABLE_SIZE) {
			short s = data.readShort();
			arr[i++] = s;
		}
		encryptKey = new SPEKey(arr);
		arr = new int[TABLE_SIZE];
		i = 0;
		while (i < TABLE_SIZE) {
			short s = data.readShort();
			arr[i++] = s;
		}
		decryptKey = new SPEKey(arr);
	}

	/**
	 * Get the keys to publish for the SPE algorithm.<br>
	 * The method produces the public key information.
	 * 
	 * @return The public key information in the return buffer
	 */
	@Override
	public byte[] getPublishInfo() {
		ByteBuffer returnBuffer;
		// Two tables of 1024 two-byte entries give 4096 bytes, encrypt table first, big-endian.
		returnBuffer = ByteBuffer.allocate(2 * TABLE_SIZE * 2);
		int t[] = encryptKey.getTable();
		for (int i = 0; i < t.length; i++)
			returnBuffer.putShort((short) t[i]);
		t = decryptKey.getTable();
		for (int i = 0; i < t.length; i++)
			returnBuffer.putShort((short) t[i]);
		return returnBuffer.array();
	}

	/**
	 * Set the published key information into this class.
	 * 
	 * @param data
	 *            The bytebuffer with the published key information
	 */
	@Override
	public void setPublishedInfo(final byte[] data) {
		// Only an exact 4096-byte array is accepted; the message carries the wrong length.
		if (data.length != 2 * TABLE_SIZE * 2)
			throw new RuntimeException(Integer.toString(data.length));
		ByteBuffer buffer = ByteBuffer.wrap(data);
		int[] encryptTable = new int[TABLE_SIZE];
		for (int i = 0; i < encryptTable.length; i++) {
			// The read order must match getPublishInfo: encrypt table first.
			encryptTable[i] = buffer.getShort();
		}
		int[] decryptTable = new int[TABLE_SIZE];
		for (int i = 0; i < decryptTable.length; i++) {
			decryptTable[i] = buffer.getShort();
		}
		decryptKey = new SPEKey(decryptTable);
		encryptKey = new SPEKey(encryptTable);
	}
}

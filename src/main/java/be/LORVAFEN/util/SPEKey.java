package be.LORVAFEN.util;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * SPEKey is the public and private key for SPE.
 */
public class SPEKey implements PrivateKey, PublicKey {
	private static final long serialVersionUID = -1997672767790061208L;
	/**
	 * The key in byte form (2048 bytes).
	 */
	private byte[] encodedKey = new byte[2048];
	/**
	 * The key in table form.
	 */
	private int[] table;
	
	/**
	 * Construct a new SPE key.
	 * 
	 * @param keyTable The SPE key table
	 */
	public SPEKey(final int[] keyTable) {
		// The array is kept, not copied, so later changes to keyTable show in getTable but not in
		// getEncoded; over 1024 entries overflow the 2048-byte encoding.
		table = keyTable;
		int bytePos = 0;
		for (int i = 0; i < keyTable.length; i++) {
			encodedKey[bytePos++] = (byte) ((keyTable[i] & 0xFF00) >> 8);
			encodedKey[bytePos++] = (byte) (keyTable[i] & 0xFF);
		}
	}

	/**
	 * Construct a new SPE key.
	 * 
	 * @param keyTable
	 *            The table in list form.
	 */
	public SPEKey(final LinkedList<Integer> keyTable) {
		// The list must hold at most TABLE_SIZE entries.
		table = new int[SPE.TABLE_SIZE];
		int pos = 0;
		int bytePos = 0;
		for (final Iterator<Integer> itr = keyTable.iterator(); itr.hasNext();) {
			final int i = itr.next().intValue();
			table[pos++] = i;
			encodedKey[bytePos++] = (byte) ((i & 0xFF00) >> 8);
			encodedKey[bytePos++] = (byte) (i & 0xFF);
		}
	}

	/**
	 * @return The table
	 */
	int[] getTable() {
		return table;
	}

	@Override
	public String getAlgorithm() {
		return "SPE";
	}

	@Override
	public byte[] getEncoded() {
		// The internal array itself is returned, so a caller changing it changes this key's
		// encoding.
		return encodedKey;
	}

	@Override
	public String getFormat() {
		return "SPE";
	}
}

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
	 * @param tb The SPE key table
	 */
	public SPEKey(final int[] tb) {
		table = tb;
		int iO = 0;
		for (int iI = 0; iI < tb.length; iI++) {
			encodedKey[iO++] = (byte) ((tb[iI] & 0xFF00) >> 8);
			encodedKey[iO++] = (byte) (tb[iI] & 0xFF);
		}
	}

	/**
	 * Construct a new SPE key.
	 * 
	 * @param tb
	 *            The table in list form.
	 */
	public SPEKey(final LinkedList<Integer> tb) {
		table = new int[SPE.TABLE_SIZE];
		int pos = 0;
		int ipos = 0;
		for (final Iterator<Integer> itr = tb.iterator(); itr.hasNext();) {
			final int i = itr.next().intValue();
			table[pos++] = i;
			encodedKey[ipos++] = (byte) ((i & 0xFF00) >> 8);
			encodedKey[ipos++] = (byte) (i & 0xFF);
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
		return encodedKey;
	}

	@Override
	public String getFormat() {
		return "SPE";
	}
}

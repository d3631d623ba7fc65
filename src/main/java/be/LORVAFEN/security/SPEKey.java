package be.LORVAFEN.security;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The <code>SPEKey</code> contains the permutation array for an <code>SPE</code>.
 * 
 */
public class SPEKey implements PrivateKey, PublicKey {

    /**
     * The <code>serialVersionUID</code>.
     */
    private static final long serialVersionUID = -1997672767790061208L;

    /**
     * The key in byte format.
     * 
     * @see java.security.Key#getEncoded()
     */
    private byte[] encodedBytes;

    /**
     * The key as an array of integers.
     */
    private int[] table;

    /**
     * Initializes the <code>SPEKey</code>.
     * 
     * @param table
     *            the permutation table
     */
    public SPEKey(final int[] table) {
        // The array is kept, not copied, and may hold at most KEY_SIZE entries or the encoding
        // overflows. Each entry becomes two big-endian bytes; 1023 gives 0x03, 0xFF.
        this.encodedBytes = new byte[2 * SPE.KEY_SIZE];
        this.table = table;

        int k = 0;
        for (int i = 0; i < table.length; i++) {
            this.encodedBytes[k++] = (byte) ((table[i] & 0xFF00) >> 8);
            this.encodedBytes[k++] = (byte) (table[i] & 0x00FF);
        }
    }

    /**
     * Initializes the <code>SPEKey</code>.
     * 
     * @param elements
     *            the permutation table
     */
    public SPEKey(final LinkedList elements) {
        // Elements must be Integers, at most KEY_SIZE of them. With fewer, the remaining table
        // entries and encoded bytes stay zero.
        int i = 0;
        int k = 0;
        this.encodedBytes = new byte[2 * SPE.KEY_SIZE];
        this.table = new int[SPE.KEY_SIZE];

        for (Iterator it = elements.iterator(); it.hasNext();) {
            int j = ((Integer) it.next()).intValue();
            this.table[i++] = j;

            this.encodedBytes[k++] = (byte) ((j & 0xFF00) >> 8);
            this.encodedBytes[k++] = (byte) (j & 0x00FF);
        }
    }

    /**
     * The permutation table.
     * 
     * @return the permutation table
     */
    int[] getTable() {
        return this.table;
    }

    /**
     * The algorithm is SPE.
     * 
     * @return the algorithm
     * @see java.security.Key#getAlgorithm()
     */
    @Override
    public String getAlgorithm() {
        return "SPE";
    }

    /**
     * The encoding of the key is the permutation table.
     * 
     * @return the encoding
     * @see java.security.Key#getEncoded()
     */
    @Override
    public byte[] getEncoded() {
        // Returns the internal array, so a caller's changes alter this key's encoding.
        return this.encodedBytes;
    }

    /**
     * The format is "SPE".
     * 
     * @return the format
     */
    @Override
    public String getFormat() {
        return "SPE";
    }

}

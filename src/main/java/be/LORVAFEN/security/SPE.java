package be.LORVAFEN.security;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.LinkedList;

/**
 * The <code>SPE</code> is a proprietary cipher.
 * <p>
 * It encrypts the message by splitting it into blocks of 5 bytes. Each block is cut into four 10-bit groups, and each
 * group is substituted through a permutation table of 1024 entries. The first block also carries the number of
 * padding bytes.
 */
public class SPE extends ProprietaryOrJCECipher {

    /**
     * The number of entries in a permutation table.
     */
    static final int KEY_SIZE = 1024;

    /**
     * Source of randomness for key generation.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The decryption <code>SPEKey</code>.
     */
    private SPEKey inverseKey;

    /**
     * The encryption <code>SPEKey</code>.
    */
    private SPEKey forwardKey;

    /**
     * Transforms a 5-byte block according to a <code>SPEKey</code>.
     * 
     * @param in
     *            the block to be transformed
     * @param out
     *            the resulting block
     * @param key
     *            the key
     */
    private void transformBlock(final byte[] in, final byte[] out, final int[] key) {
        // Splits the 40 input bits into four 10-bit indices, each in 0..1023, so every index is
        // valid for a KEY_SIZE table.
        int block1 = (((in[0] & 0xFF) << 2) | ((in[1] & 0xC0) >> 6));
        int block2 = (((in[1] & 0x3F) << 4) | ((in[2] & 0xF0) >> 4));
        int block3 = (((in[2] & 0x0F) << 6) | ((in[3] & 0xFC) >> 2));
        int block4 = (((in[3] & 0x03) << 8) | (in[4] & 0xFF));

        int outBlock1 = key[block1];
        int outBlock2 = key[block2];
        int outBlock3 = key[block3];
        int outBlock4 = key[block4];

        // Repacks the four 10-bit results into 5 bytes with the same bit layout, so applying the
        // inverse table restores the input block. Table entries must stay below 1024 or the high
        // bits are lost.
        out[0] = (byte) (outBlock1 >> 2);
        out[1] = (byte) (((outBlock1 << 6) & 0xFF) | (outBlock2 >> 4));
        out[2] = (byte) (((outBlock2 << 4) & 0xFF) | (outBlock3 >> 6));
        out[3] = (byte) (((outBlock3 << 2) & 0xFF) | (outBlock4 >> 8));
        out[4] = (byte) (outBlock4 & 0xFF);
    }

    /**
     * Decrypts a message with the inverse permutation table.
     * 
     * @param bytes
     *            the message
     * @return the decrypted message
     * @see ProprietaryOrJCECipher#decrypt(byte[])
     */
    @Override
    public byte[] decrypt(final byte[] bytes) {
        int size;
        byte[] inBlock = new byte[5];
        byte[] outBlock = new byte[5];
        inBlock[0] = bytes[0];
        inBlock[1] = bytes[1];
        inBlock[2] = bytes[2];
        inBlock[3] = bytes[3];
        inBlock[4] = bytes[4];

        // The first block carries the padding count in its first byte and the first four message
        // bytes.
        this.transformBlock(inBlock, outBlock, this.inverseKey.getTable());

        // The first decrypted byte holds the number of padding bytes
        size = outBlock[0];
        // Ciphertext length is message length plus padding plus the count byte, always a multiple
        // of 5. Example: 10 bytes with count 2 give 7 message bytes.
        size = bytes.length - size - 1;
        byte[] dec = new byte[size];

        if (size > 0) {
            dec[0] = outBlock[1];
        }
        if (size > 1) {
            dec[1] = outBlock[2];
        }
        if (size > 2) {
            dec[2] = outBlock[3];
        }
        if (size > 3) {
            dec[3] = outBlock[4];
        }

        // The block at offset i holds message bytes i-1..i+3, because the first block held only
        // four. The size checks drop trailing padding.
        for (int i = 5; i <= bytes.length - 5; i += 5) {
            inBlock[0] = bytes[i];
            inBlock[1] = bytes[i + 1];
            inBlock[2] = bytes[i + 2];
            inBlock[3] = bytes[i + 3];
            inBlock[4] = bytes[i + 4];

            this.transformBlock(inBlock, outBlock, this.inverseKey.getTable());

            if ((i - 1) < size) {
                dec[i - 1] = outBlock[0];
            }
            if (i < size) {
                dec[i] = outBlock[1];
            }
            if ((i + 1) < size) {
                dec[i + 1] = outBlock[2];
            }
            if ((i + 2) < size) {
                dec[i + 2] = outBlock[3];
            }
            if ((i + 3) < size) {
                dec[i + 3] = outBlock[4];
            }
        }

        return dec;
    }

    /**
    * Encrypts a message with the forward permutation table.
    * 
    * @param bytes
    *            the message
    * @return the encrypted message
    * @see ProprietaryOrJCECipher#encrypt(byte[])
    */
    @Override
    public byte[] encrypt(final byte[] bytes) {
        int length = bytes.length;
        // Padding brings the output to a multiple of 5 once the count byte is added. Example: 7
        // bytes give filler 2 and 10 output bytes, 4 bytes give filler 0 and one block, and 5
        // bytes give filler 4.
        int filler = 4 - (length % 5); // Number of junk bytes needed for padding
        int outSize = 0;
        int nrPushed = 0;
        byte[] inBlock = new byte[5];
        byte[] outBlock = new byte[5];
        byte[] enc = new byte[length + filler + 1];

        // The block layout must match decrypt: count byte first, then up to four message bytes,
        // padded with quote characters for short messages.
        inBlock[0] = (byte) filler;
        if (length > 0) {
            inBlock[1] = bytes[0];
        } else {
            inBlock[1] = '\'';
        }
        if (length > 1) {
            inBlock[2] = bytes[1];
        } else {
            inBlock[2] = '\'';
        }
        if (length > 2) {
            inBlock[3] = bytes[2];
        } else {
            inBlock[3] = '\'';
        }
        if (length > 3) {
            inBlock[4] = bytes[3];
        } else {
            inBlock[4] = '\'';
        }

        nrPushed = 4;

        this.transformBlock(inBlock, outBlock, this.forwardKey.getTable());

        enc[0] = outBlock[0];
        enc[1] = outBlock[1];
        enc[2] = outBlock[2];
        enc[3] = outBlock[3];
        enc[4] = outBlock[4];
        outSize = 5;

        // Full 5-byte blocks start at message index 4. nrPushed records how many message bytes
        // have been consumed.
        for (int i = 4; i <= (length - 5); i += 5) {
            nrPushed = i + 5;

            inBlock[0] = bytes[i];
            inBlock[1] = bytes[i + 1];
            inBlock[2] = bytes[i + 2];
            inBlock[3] = bytes[i + 3];
            inBlock[4] = bytes[i + 4];

            this.transformBlock(inBlock, outBlock, this.forwardKey.getTable());

            enc[outSize++] = outBlock[0];
            enc[outSize++] = outBlock[1];
            enc[outSize++] = outBlock[2];
            enc[outSize++] = outBlock[3];
            enc[outSize++] = outBlock[4];
        }

        // A tail of 1..4 bytes fills one last padded block. Messages of four bytes or fewer never
        // reach it, because the first block already took them.
        if (nrPushed < length) {
            int i = nrPushed;

            inBlock[0] = bytes[i++];
            if (i < length) {
                inBlock[1] = bytes[i++];
            } else {
                inBlock[1] = '\'';
            }
            if (i < length) {
                inBlock[2] = bytes[i++];
            } else {
                inBlock[2] = '\'';
            }
            if (i < length) {
                inBlock[3] = bytes[i++];
            } else {
                inBlock[3] = '\'';
            }
            if (i < length) {
                inBlock[4] = bytes[i++];
            } else {
                inBlock[4] = '\'';
            }

            this.transformBlock(inBlock, outBlock, this.forwardKey.getTable());

            enc[outSize++] = outBlock[0];
            enc[outSize++] = outBlock[1];
            enc[outSize++] = outBlock[2];
            enc[outSize++] = outBlock[3];
            enc[outSize++] = outBlock[4];
        }

        return enc;
    }

    /**
     * Returns the used algorithm.
     * 
     * @return the name of the algorithm
     * @see ProprietaryOrJCECipher#getAlgorithm()
     */
    @Override
    public String getAlgorithm() {
        return "SPE";
    }

    /**
     * Generates a random permutation as encryption key and its inverse as decryption key.
     * 
     * @param keys
     *            the keys (not used)
     * @see ProprietaryOrJCECipher#setPrivateAndPublicKey(ProprietaryOrJCECipherCallbackObject)
     */
    @Override
    public void setPrivateAndPublicKey(final ProprietaryOrJCECipherCallbackObject keys) {
        /*
         * Draw a random permutation of 0..KEY_SIZE-1 and record its inverse.
         */
        LinkedList<Integer> src = new LinkedList<Integer>();
        for (int i = 0; i < KEY_SIZE; i++) {
            src.addLast(new Integer(i));
        }

        LinkedList<Integer> dest = new LinkedList<Integer>();
        int[] inverse = new int[KEY_SIZE];
        while (src.size() > 0) {
            // Drawing without replacement makes dest a permutation of 0..1023 with
            // inverse[dest[p]] == p, so the two tables undo each other.
            int k = RANDOM.nextInt(src.size());
            Integer x = src.get(k);
            src.remove(k);
            dest.addLast(x);
            inverse[x.intValue()] = dest.size() - 1;
        }
        this.inverseKey = new SPEKey(inverse);
        this.forwardKey = new SPEKey(dest);
    }

    /*
     * Reads the key from a stream.
     */
    /**
     * @param in
     *            the inputStream
     * @exception IOException
     *                when an IO error occurs
     * @see ProprietaryOrJCECipher#getPublishedKey(DataInputStream)
     */
    @Override
    public void getPublishedKey(final DataInputStream in) throws IOException {
        int i;
        short s;
        int[] permutation = new int[KEY_SIZE];

        i = 0;
        while (i < KEY_SIZE) {
            // Reads the forward table and then the inverse, the order publishKey writes them.
            // readShort is signed, but entries below 1024 keep their value.
            s = in.readShort();
            permutation[i++] = s;
        }

        this.forwardKey = new SPEKey(permutation);

        permutation = new int[KEY_SIZE];
        i = 0;
        while (i < KEY_SIZE) {
            s = in.readShort();
            permutation[i++] = s;
        }

        this.inverseKey = new SPEKey(permutation);
    }

    /*
     * Writes the key to a stream.
     */
    /**
     * @param out
     *            the outputStream
     * @exception IOException
     *                when an IO error occurs
     * @see ProprietaryOrJCECipher#publishKey(DataOutputStream)
     */
    @Override
    public void publishKey(final DataOutputStream out) throws IOException {
        // Writes 2048 bytes per table, forward first. getPublishedKey must read them in the same
        // order.
        int[] table = this.forwardKey.getTable();
        for (int i = 0; i < table.length; i++) {
            out.writeShort(table[i]);
        }
        table = this.inverseKey.getTable();
        for (int i = 0; i < table.length; i++) {
            out.writeShort(table[i]);
        }
    }
}

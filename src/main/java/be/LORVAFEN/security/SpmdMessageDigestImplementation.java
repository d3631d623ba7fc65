package be.LORVAFEN.security;

import java.security.MessageDigestSpi;

/**
 * The <code>SPMD</code> (LORVAFEN Message Digest) is a message digest algorithm that can be used in <code>JCE</code>
 * compatible programs.
 * <p>
 * Each message byte is mixed into one of eight state bytes through a substitution table.
 */
public class SpmdMessageDigestImplementation extends MessageDigestSpi {

    /**
     * The substitution table of the SPMD message digest.
     */
    private static final short[] SBOX = {
        125, 111, 219, 29, 155, 179, 135, 165, 107, 248, //
        132, 127, 65, 227, 21, 164, 37, 160, 241, 149, //
        38, 22, 90, 72, 225, 109, 130, 158, 193, 85, //
        221, 114, 76, 53, 224, 170, 45, 23, 3, 168, //
        197, 129, 126, 186, 36, 148, 20, 201, 169, 189, //
        157, 24, 82, 15, 249, 89, 47, 246, 196, 19, //
        142, 185, 209, 40, 212, 69, 75, 108, 49, 214, //
        95, 195, 10, 144, 191, 30, 115, 210, 202, 6, //
        84, 44, 161, 61, 231, 35, 151, 14, 112, 208, //
        77, 66, 220, 0, 233, 48, 121, 190, 245, 194, //
        238, 154, 122, 32, 63, 253, 180, 120, 211, 62, //
        128, 172, 226, 4, 131, 100, 173, 105, 7, 242, //
        183, 113, 58, 235, 54, 46, 101, 78, 39, 141, //
        71, 139, 33, 143, 174, 216, 103, 83, 106, 215, //
        146, 171, 192, 102, 34, 2, 252, 1, 104, 145, //
        240, 81, 222, 5, 16, 239, 57, 94, 123, 60, //
        88, 42, 236, 41, 124, 64, 11, 188, 156, 159, //
        187, 31, 203, 52, 255, 119, 175, 80, 181, 97, //
        93, 198, 117, 91, 51, 229, 8, 74, 140, 96, //
        28, 166, 163, 98, 213, 116, 25, 56, 134, 147, //
        153, 50, 184, 178, 136, 218, 67, 133, 234, 99, //
        70, 244, 247, 137, 243, 13, 223, 250, 204, 43, //
        27, 254, 207, 26, 18, 152, 55, 230, 217, 177, //
        17, 251, 73, 12, 92, 228, 79, 9, 110, 206, //
        87, 176, 199, 162, 237, 118, 86, 59, 232, 205, //
        68, 182, 150, 138, 200, 167,
    };

    /**
     * The current state of the message digest algorithm. The state is changed for every message byte. The hash is
     * extracted from the eight state bytes after processing the whole message.
     */
    private short[] state;

    /**
     * The index of the state byte to be changed by the next message byte.
     */
    private int position;

    /**
     * Initializes the <code>SpmdMessageDigestImplementation</code>.
     */
    public SpmdMessageDigestImplementation() {
        super();
        this.engineReset();
    }

    /**
     * Creates an 8-byte checksum out of the internal state. The most significant bit of the first byte is zeroed.
     * <p>
     * After calling <code>engineDigest</code> the message digest algorithm is reset, losing the internal state.
     * 
     * @return the checksum
     * @see MessageDigestSpi#engineDigest()
     */
    @Override
    protected byte[] engineDigest() {
        byte[] result = new byte[8];

        result[0] = (byte) state[0];
        // Clearing the top bit keeps the digest non-negative when SpsSignatureImplementation turns
        // it into a BigInteger, so the signed value lies in 0..2^63-1.
        result[0] &= (byte) 0x7F;
        result[1] = (byte) state[1];
        result[2] = (byte) state[2];
        result[3] = (byte) state[3];
        result[4] = (byte) state[4];
        result[5] = (byte) state[5];
        result[6] = (byte) state[6];
        result[7] = (byte) state[7];

        // MessageDigestSpi expects engineDigest to leave the engine reset and ready for the next
        // message.
        this.engineReset();

        return result;
    }

    /**
     * Returns the size in bytes of the checksum.
     * 
     * @return the size of the checksum
     * @see MessageDigestSpi#engineGetDigestLength()
     */
    @Override
    protected int engineGetDigestLength() {
        return 8;
    }

    /**
     * Resets the message digest algorithm by setting the internal state to (93,183,11,209,129,164,249,62).
     * <p>
     * This function is used after the checksum is extracted from the internal state.
     * 
     * @see MessageDigestSpi#engineReset()
     */
    @Override
    protected void engineReset() {
        // A fresh array is allocated on every reset. Changing these starting values changes every
        // digest.
        this.state = new short[] {93, 183, 11, 209, 129, 164, 249, 62};
        this.position = 0;
    }

    /**
     * Add 1 byte to the message.
     * 
     * @param b
     *            the next byte of the message
     * @see MessageDigestSpi#engineUpdate(byte)
     */
    @Override
    protected void engineUpdate(final byte b) {
        // State bytes stay in 0..255 because SBOX entries lie in that range and b & 0xFF strips
        // sign extension. The next lookup into the 256-entry SBOX is therefore always in bounds.
        // Example: b = -1 mixes in 255.
        this.state[this.position] = (short) (SpmdMessageDigestImplementation.SBOX[this.state[this.position]] ^ (b & 0xFF));
        // Cycles through 0..7, so message byte n changes state byte n mod 8.
        this.position = (this.position + 1) & 0x07;
    }

    /**
     * Add bytes to the message. Only the specified elements of the array are included in the message.
     * 
     * @param input
     *            the input array
     * @param offset
     *            the starting point of the message
     * @param len
     *            the number of bytes of the message
     * @see MessageDigestSpi#engineUpdate(byte[],int,int)
     */
    @Override
    protected void engineUpdate(final byte[] input, final int offset, final int len) {
        // Ranges outside the array are rejected before any byte is mixed in, so such a call leaves
        // the state untouched.
        if ((offset < 0) || (len < 0) || ((offset + len) > input.length)) {
            throw new IndexOutOfBoundsException();
        }

        for (int i = offset, j = len; j-- > 0;) {
            this.engineUpdate(input[i++]);
        }
    }
}

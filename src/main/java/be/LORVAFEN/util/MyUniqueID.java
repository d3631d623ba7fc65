/*
 * Builds long ids from three packed fields. The low 29 bits hold the clock in four-millisecond
 * units. Above them sit 26 bits for a buffer hash, or a random number when there is no buffer, and
 * from bit 55 up an 8-bit rolling sequence.
 */
package be.LORVAFEN.util;

import java.nio.ByteBuffer;

public abstract class MyUniqueID {
    
    private static final long UNSIGNED_INT_RANGE = 256L * 256 * 256 * 256;
    private static long sequence = 0;
    
    public static synchronized long getSeq() {
        // Cycles 1, 2, …, 255, 0, 1; the first call returns 1.
        sequence = sequence > 0xFE ? 0 : sequence + 1;
        return sequence;
    }

    public static final int _DEFAULTHASHMOD = 58881877;
    /**
     * The modulus needs 26 bits, so the time field gets 55 - 26 = 29.
     */
    public static final long HASHBITCOUNT = 1+(long)(Math.log (_DEFAULTHASHMOD)/Math.log (2));
    public final static long HASHSCALEMASK = (1L << (int) HASHBITCOUNT)-1;
    public final static long TIMEBITCOUNT = 55-HASHBITCOUNT;
    public final static long TIMESCALEMASK = (1L << (int) TIMEBITCOUNT)-1;
    
    public static long getUniqueID (ByteBuffer aByteBuffer) {
        return (System.currentTimeMillis()>>>2 & TIMESCALEMASK)+
                ((aByteBuffer==null ? Math.round (Math.random()*HASHSCALEMASK) : hash (aByteBuffer, _DEFAULTHASHMOD))+
                (MyUniqueID.getSeq() << (int)HASHBITCOUNT) << (int)TIMEBITCOUNT);
    }
    
	public static int hash (ByteBuffer aByteBuffer, int mod) {
        long ret = 1;
        // Hashes from position 0 to the limit, as ints, then a short, then a byte, and leaves the
        // position at the limit.
        aByteBuffer.rewind();
        while (aByteBuffer.remaining() > 3) {
            int i = aByteBuffer.getInt();
            ret = mixHash (ret, i, mod);
        }
        if (aByteBuffer.remaining() > 1) {
            short s = aByteBuffer.getShort();
            ret = mixHash (ret, s, mod);
        }
        if (aByteBuffer.remaining() > 0) {
            byte b = aByteBuffer.get();
            ret = mixHash (ret, b, mod);
        }
        return (int)ret;
    }
    				
    private static long mixHash (long aIn1, long aIn2, int aMod) {
        // Zero and negatives are lifted by 2^32, so -1 counts as 4294967295.
        long multiplicand = aIn2 > 0L ? aIn2 : aIn2+UNSIGNED_INT_RANGE; 
        return ((aIn1*aIn1%aMod)*(multiplicand % aMod))%aMod;
    }

    private MyUniqueID() {}
}

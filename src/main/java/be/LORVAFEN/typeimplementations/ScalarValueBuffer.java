package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyByteBuffer;

import java.nio.ByteBuffer;

/**
 * Value buffer holding the internal (encoded) representation of a scalar
 * value: the bytes from the start of a ByteBuffer up to its limit.
 *
 * <p> Two scalar value buffers are equal when they hold the same bytes.
 */
public final class ScalarValueBuffer extends ValueBuffer {

    /**
     * The encoded value, positioned at 0. It is never handed out itself: a
     * caller gets a duplicate, so moving its position or limit leaves this
     * buffer intact.
     */
    private final ByteBuffer byteBuffer;

    /**
     * Integer.MIN_VALUE means "not computed yet".
     */
    private int cachedHashCode = Integer.MIN_VALUE;

    /**
     * Wraps the bytes from index 0 up to the limit of the given buffer. So a
     * buffer that has just been filled by relative puts (position at its end)
     * and a slice whose limit is set both give their whole content. The bytes
     * are shared, not copied: the caller must not change them afterwards.
     */
    public ScalarValueBuffer(ByteBuffer byteBuffer) {
        // duplicate() keeps the caller's position and limit out of this buffer. rewind() sets
        // position 0 and keeps the limit. So a buffer with position 3 and limit 8 holds bytes 0 to
        // 7. This matters because ByteBuffer equals and hashCode use only the bytes from position
        // to limit.
        this.byteBuffer = byteBuffer.duplicate().rewind();
    }

    /**
     * Any argument that is not a ScalarValueBuffer, including null, gives
     * false.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ScalarValueBuffer && equalsScalarValueBuffer((ScalarValueBuffer) o);
    }

    /**
     * The hash codes are compared first as a quick rejection, then the
     * bytes.
     */
    public boolean equalsScalarValueBuffer(ScalarValueBuffer scalarValueBuffer) {
        // Equal bytes give equal hashes, so a hash mismatch is a safe rejection.
        return this == scalarValueBuffer
            || (hashCode() == scalarValueBuffer.hashCode() && byteBuffer.equals(scalarValueBuffer.byteBuffer));
    }

    /**
     * Returns a new view on the value, positioned at 0 with the value's
     * length as its limit.
     */
    @Override
    public ByteBuffer getByteBuffer() {
        return byteBuffer.duplicate();
    }

    @Override
    public int hashCode() {
        // A value whose hash is MIN_VALUE is recomputed on every call; the result is still right.
        // Two threads racing here just compute the same number twice.
        if (cachedHashCode == Integer.MIN_VALUE)
            cachedHashCode = byteBuffer.hashCode();
        return cachedHashCode;
    }

    /**
     * The bytes in hexadecimal; the type of the value is not known here.
     */
    @Override
    public String toString() {
        // toHex gets a duplicate, so it may move the position freely.
        return MyByteBuffer.toHex(getByteBuffer());
    }
}

package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyByteBuffer;
import be.LORVAFEN.util.MyReadOnlyCollection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * A value buffer holding a collection of {@link TupleBuffer}s with identical
 * {@link Heading}s: a set ({@link RelationBuffer}) or a bag
 * ({@link TupleBagBuffer}).
 *
 * <p> Internal representation ({@link #getByteBuffer()}): for each tuple,
 * the 0xEEEE marker (short), the length of the tuple (int) and the internal
 * representation of the tuple; the layout RelationBuffer(Heading, ByteBuffer)
 * reads.
 */
public abstract class TupleCollectionBuffer extends NonScalarValueBuffer {

    /**
     * Returns the read-only collection of the {@link TupleBuffer}s.
     */
    public abstract MyReadOnlyCollection getTupleBufferCollection();

    /**
     * Returns the internal representation of the tuples, positioned at 0.
     * The tuples are written in the iteration order of the collection.
     */
    @Override
    public ByteBuffer getByteBuffer() {
        // The buffer is rebuilt on every call and never cached. An empty collection gives an empty
        // buffer.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (Iterator iterator = getTupleBufferCollection().iterator(); iterator.hasNext();) {
                byte[] tupleBytes = MyByteBuffer.getBytes(((TupleBuffer) iterator.next()).getByteBuffer());
                // (short) 0xEEEE is -4370, and writeShort writes its low 16 bits as EE EE. A tuple
                // of 8 bytes becomes EE EE 00 00 00 08 followed by those 8 bytes, so each tuple
                // costs 6 extra bytes.
                out.writeShort((short) 0xEEEE);
                out.writeInt(tupleBytes.length);
                out.write(tupleBytes);
            }
            out.flush();
            return ByteBuffer.wrap(bytes.toByteArray());
        } catch (IOException e) {
            // A ByteArrayOutputStream does not throw.
            throw new RuntimeException(e);
        }
    }
}

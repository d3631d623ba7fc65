/*
 * Search key for an index: a byte buffer sized to the index record, with each entry's encoded
 * value at that entry's position. Subclasses fill the buffer. combine returns the entry unchanged,
 * and decodeContents and toString render the buffer as formatted values or as hex.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.MyByteBuffer;

import java.nio.ByteBuffer;
import java.util.Iterator;

abstract class IndexSearchEntry
    implements MapCombiner
{
    private ByteBuffer buffer;
    private Index schema;

    IndexSearchEntry(Index schema)
    {
        this.schema = schema;
        buffer = ByteBuffer.allocate(schema.getRecordSize());
    }

    IndexSearchEntry(IndexBuilder builder, long position)
    {
        schema = builder;
        buffer = ByteBuffer.allocate(schema.getRecordSize());
        // The builder form writes the position as a long at offset zero, ahead of the key fields.
        buffer.putLong(position);
    }

    IndexSearchEntry(ByteBuffer buffer, Index schema)
    {
        // The caller's bytes are copied from its start up to its limit, so the two buffers are
        // separate afterwards; the rewind also resets the caller's position to zero.
        this.buffer = ByteBuffer.allocate(buffer.limit());
        this.buffer.put((ByteBuffer) buffer.rewind());
        this.schema = schema;
    }

    final ByteBuffer getBuffer()
    {
        return buffer;
    }

    @Override
    public final IndexSearchEntry combine(
        IntersectableMap local,
        IntersectableMap outer,
        Transaction transaction)
    {
        return this;
    }

    final String decodeContents()
    {
        String result = new String("");
        for (Iterator iterator = schema.getEntries().iterator();
            iterator.hasNext();)
        {
            CompiledQuery entry = (CompiledQuery) iterator.next();
            AbstractDataType type = entry.getRoot().getDataType();
            // Each value is a slice that starts at the entry's position and is limited to its
            // arity in bytes; the values are joined with no separator.
            buffer.position(entry.getPosition());
            ByteBuffer value = (ByteBuffer) buffer.slice();
            value.limit(entry.getArity());
            ScalarValueBuffer data = new ScalarValueBuffer(value);
            result += type.formatValue(data);
        }
        return result;
    }

    final Index getSchema()
    {
        return schema;
    }

    @Override
    public final String toString()
    {
        return new StringBuilder ("Index search entry in ")
            .append(schema)
            .append(" for contents ")
            .append(MyByteBuffer.toHex(buffer))
            .toString();
    }

}

/*
 * Builds index search keys from known values. Both constructors walk the index entries in order.
 * For each indexed entry whose attribute is available, they fit the value to the attribute, write
 * its bytes at the entry's position in the key buffer and record them by name. The walk stops at
 * the first entry that is not indexed or not available, so only a leading run of key fields is
 * filled. The second constructor then passes comparisons on the index's matched label to
 * applyToBuffer with this row.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;

final class Row
    extends IndexSearchEntry
{
    /**
     * The bounds stay null and their flags false until a setter is called.
     */
    private ScalarValueBuffer lowerBound;
    private boolean lowerInclusive;

    IntersectableHashMap getFieldBuffers()
    {
        return fieldBuffers;
    }

    ScalarValueBuffer getLowerBound()
    {
        return lowerBound;
    }
    
    ScalarValueBuffer getUpperBound()
    {
        return upperBound;
    }
    
    boolean isLowerInclusive()
    {
        return lowerInclusive;
    }
    
    boolean isUpperInclusive()
    {
        return upperInclusive;
    }
    
    void setLowerBound(ScalarValueBuffer buffer, boolean inclusive)
    {
        lowerBound = buffer;
        lowerInclusive = inclusive;
    }
    
    void setUpperBound(ScalarValueBuffer buffer, boolean inclusive)
    {
        upperBound = buffer;
        upperInclusive = inclusive;
    }

    /**
     * Maps each filled attribute name to its encoded bytes, the same buffers that were copied into
     * the key.
     */
    private IntersectableHashMap fieldBuffers =
        new IntersectableHashMap();

    private ByteBuffer keyBuffer;
    private ScalarValueBuffer upperBound;
    private boolean upperInclusive;

    /**
     * Composes a search record based on an index and variable values.
     *
     * @param index
     *        the index on which the search is based.
     * @param variables
     *        the variable values that will be encoded in the index key.
     * @param members
     *        the names for which values are available.
     *
     * @throws ConstraintViolationException3
     *         if a key value cannot be encoded.
     */
    Row(
        Index index,
        IntersectableMap variables,
        NamedSet members)
        throws ConstraintViolationException3
    {
        super(index);
        // keyBuffer is the inherited buffer object itself, so writes here fill the search entry.
        keyBuffer = getBuffer();
        boolean isValid = true;
        // Example: for an index on (a, b, c) with values for a and c only, a is written, b stops
        // the walk, and c is never written.
        for (Iterator entries = index.getEntries().iterator();
            entries.hasNext() && isValid;)
        {
            CompiledQuery entry = (CompiledQuery) entries.next();
            if (entry.isIndexed())
            {
                Attribute heading = entry.getHeading();
                String name = heading.getDomainName();
                if (members.getMembers().contains(name))
                {
                    TypedValue var = (TypedValue)
                        variables.get(name);
                    ScalarValueBuffer value =
                        (ScalarValueBuffer) var.getValue();
                    // fitBuffer adapts the value to the attribute's encoding, and rewind makes the
                    // copy start at byte zero.
                    value = heading.fitBuffer(value);
                    ByteBuffer buffer = value.getByteBuffer();
                    fieldBuffers.put(heading.getDomainName(), buffer);
                    keyBuffer.position(entry.getPosition());
                    keyBuffer.put((ByteBuffer) buffer.rewind());
                }
                else
                {
                    isValid = false;
                }
            }
            else
            {
                isValid = false;
            }
        }
    }

    Row(KeyedIndex index, IntersectableMap map, IntersectableMap map2,
        AttributeSet set, Transaction transaction) throws ConstraintViolationException3
    {
        super(index);
        // groups maps attribute names to lists of comparisons; for a required name, only the first
        // comparison's right operand is evaluated, with map2 and map.
        IntersectableHashMap groups = set.getEntries();
        keyBuffer = getBuffer();
        boolean isValid = true;
        for (Iterator entries = index.getEntries().iterator();
            entries.hasNext() && isValid;)
        {
            CompiledQuery entry = (CompiledQuery) entries.next();
            if (entry.isIndexed())
            {
                Attribute heading = entry.getHeading();
                String name = heading.getDomainName();
                if (set.getRequiredNames().contains(name))
                {
                    LinkedList list = (LinkedList) groups.get(
                        heading.getDomainName());
                    Comparison comparison = (Comparison)
                        list.getFirst();
                    Expression3 expression = comparison.getRightOperand();
                    TypedValue var =
                        expression.evaluate(
                            transaction,
                            map2,
                            map);
                    ScalarValueBuffer value =
                        (ScalarValueBuffer) var.getValue();
                    value = heading.fitBuffer(value);
                    ByteBuffer buffer = value.getByteBuffer();
                    fieldBuffers.put(heading.getDomainName(), buffer);
                    keyBuffer.position(entry.getPosition());
                    keyBuffer.put((ByteBuffer) buffer.rewind());
                }
                else
                {
                    isValid = false;
                }
            }
            else
            {
                isValid = false;
            }
        }
        // The index matches the required and optional names to a subset, and that subset's label
        // picks further comparisons from groups. A null label, or one with no group, skips this
        // step.
        NamedSet subset = index.matchKeys(
            set.getRequiredNames(),
            set.getOptionalNames());
        String label = subset.getLabel();
        if (label != null && groups.containsKey(label))
        {
            for (Iterator iterator = ((LinkedList)
                groups.get(label)).iterator(); iterator.hasNext();)
            {
                Comparison comparison = (Comparison) iterator.next();
                // These operands are evaluated with null as the first map, unlike the key fields
                // above.
                ScalarValueBuffer value = (ScalarValueBuffer)
                    comparison.getRightOperand().evaluate(
                        transaction,
                        null,
                        map).getValue();
                comparison.applyToBuffer(value, this);
            }
        }
    }
}

package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlyCollection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * A {@link TupleBagBuffer} is a bag of {@link TupleBuffer}s with identical
 * {@link Heading}s: unlike a {@link RelationBuffer} it keeps duplicates and
 * the order of its tuples.
 *
 * @see RelationBuffer
 */
public final class TupleBagBuffer extends TupleCollectionBuffer {

    private final MyReadOnlyCollection tupleBuffers;

    /**
     * Integer.MIN_VALUE means "not computed yet".
     */
    private int cachedHash = Integer.MIN_VALUE;

    /**
     * @param isDisposable
     *        true if the caller hands the collection over: it is then wrapped
     *        without a copy and must not be changed afterwards. Otherwise the
     *        tuples are copied into a new list.
     */
    public TupleBagBuffer(Collection tupleBuffers, boolean isDisposable) {
        // A MyReadOnlyCollection is taken as is, even when isDisposable is false. Any other
        // collection is either wrapped directly or first copied into a LinkedList.
        this.tupleBuffers =
            tupleBuffers instanceof MyReadOnlyCollection
            ? (MyReadOnlyCollection) tupleBuffers
            : new MyReadOnlyCollection(isDisposable ? tupleBuffers : new LinkedList(tupleBuffers));
    }

    /**
     * Counts the occurrences of each tuple.
     */
    private static Map countOccurrences(Collection tupleBuffers) {
        // Maps each distinct tuple to its count. Example: x, y, x gives x=2, y=1.
        Map result = new HashMap();
        for (Iterator iterator = tupleBuffers.iterator(); iterator.hasNext();) {
            Object tupleBuffer = iterator.next();
            Integer count = (Integer) result.get(tupleBuffer);
            result.put(tupleBuffer, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
        }
        return result;
    }

    /**
     * Two bags are equal when they hold the same tuples the same number of
     * times; the order does not matter.
     */
    @Override
    public boolean equals(Object rhs) {
        return rhs instanceof TupleBagBuffer && equalsTupleBagBuffer((TupleBagBuffer) rhs);
    }

    public boolean equalsTupleBagBuffer(TupleBagBuffer that) {
        // The hash and size checks are cheap rejections before the two count maps are built.
        return this == that
            || (hashCode() == that.hashCode()
                && tupleBuffers.size() == that.tupleBuffers.size()
                && countOccurrences(tupleBuffers).equals(countOccurrences(that.tupleBuffers)));
    }

    @Override
    public MyReadOnlyCollection getTupleBufferCollection() {
        return tupleBuffers;
    }

    /**
     * The sum of the hash codes of the tuples, so the order does not matter.
     */
    @Override
    public int hashCode() {
        // A bag whose sum is MIN_VALUE is summed again on every call; the result is still right.
        if (cachedHash == Integer.MIN_VALUE) {
            int hash = 0;
            for (Iterator iterator = tupleBuffers.iterator(); iterator.hasNext();)
                hash += iterator.next().hashCode();
            cachedHash = hash;
        }
        return cachedHash;
    }

    @Override
    public String toString() {
        return tupleBuffers.toString();
    }
}

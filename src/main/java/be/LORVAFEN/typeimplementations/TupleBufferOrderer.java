package be.LORVAFEN.typeimplementations;

import java.util.Comparator;

/**
 * A Comparator that orders {@link TupleBuffer}s, e.g. to present the tuples of
 * a relation in a given order.
 */
public abstract class TupleBufferOrderer implements Comparator {

    /**
     * Compares two tuples: negative if first comes before second, positive
     * if after.
     */
    public abstract int compare(TupleBuffer first, TupleBuffer second);
}

package be.LORVAFEN.client;

import java.util.Iterator;
import java.util.List;

/**
 * An abstract implementation of a TupleBag, in other words this implementation uses Lists to store Tuples.
 * @see TupleBag
 */
public abstract class AbstractTupleBag extends AbstractTupleContainer implements TupleBag {

    /**
     * This TupleBag's list which holds the actual Tuple bag.
     */
    private List tupleList;

    /**
     * Constructor, note that a TupleBag must be created with a Heading as argument.
     * @param heading the heading
     * @param list the list that must be used to hold this TupleBag's Tuples
     * @see List
     */
    public AbstractTupleBag(Heading heading, List list) {
        super(heading);
        // The list is kept, not copied. It holds tuples in insertion order, duplicates included.
        tupleList = list;
    }

    public abstract boolean addOK(Tuple tuple);

    public final void addTupleWithoutHeadingCheck(Tuple tuple) {
        // Always appends, so equal tuples can occur more than once.
        tupleList.add(tuple);
    }

    /**
     * {@inheritDoc}
     */
    public final void clear() {
        tupleList.clear();
    }

    /**
     * {@inheritDoc}
     */
    public final boolean containsTuple(Tuple containmentCandidate) {
        return tupleList.contains(containmentCandidate);
    }

    /**
     * {@inheritDoc}
     */
    public final boolean containsTuples(TupleContainer containmentCandidate) {
        // Only membership is checked, not counts: one copy of t here satisfies a candidate holding
        // t twice.
        for (Iterator i = containmentCandidate.iterator(); (i.hasNext());) {
            if (!containsTuple((Tuple) i.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public final Iterator iterator() {
        return tupleList.iterator();
    }

    /**
     * {@inheritDoc}
     */
    public boolean removeTuple(Tuple tupleToRemove) {
        // List.remove drops only the first equal occurrence.
        return tupleList.remove(tupleToRemove);
    }

    public final int size() {
        return tupleList.size();
    }
}

package be.LORVAFEN.client;

import java.util.Iterator;
import java.util.Set;

/**
 * An abstract implementation of a <code>Relation</code>, in other words this implementation uses Sets to store Tuples.
 * @see Relation
 */
public abstract class AbstractRelation extends AbstractTupleContainer implements Relation {

    /**
     * This relation's tupleSet which holds the actual Tuples.
     */
    private Set tupleSet;

    /**
     * Constructor, note that a Relation must be created with a Heading as argument.
     * @param heading the heading
     * @param set the set that must be used to hold this Relation's Tuples
     * @see Set
     */
    public AbstractRelation(Heading heading, Set set) {
        // The heading is passed up to AbstractTupleContainer. The given set is kept as is, not
        // copied.
        super(heading);
        tupleSet = set;
    }

    /**
     * {@inheritDoc}
     */
    public final void addTupleWithoutHeadingCheck(Tuple tuple) {
        // The tuple is offered to addOK first. A Set also ignores a tuple equal to one it already
        // holds, so duplicates never grow the relation.
        try {
            if (addOK(tuple)) {
                tupleSet.add(tuple);
            }
        } catch(NoSuchMethodError nsme) {
            // NoSuchMethodError means addOK could not be linked at run time. The tuple is then
            // added without that check.
            tupleSet.add(tuple);
        }
    }

    public abstract boolean addOK(Tuple tuple);

    /**
     * {@inheritDoc}
     */
    public final boolean containsTuples(TupleContainer containmentCandidate) {
        // An empty candidate always yields true.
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
    public final boolean containsTuple(Tuple containmentCandidate) {
        return tupleSet.contains(containmentCandidate);
    }

    /**
     * {@inheritDoc}
     */
    public final boolean equals(Object other) {
        // Only the tuple sets are compared, not the headings, so any two empty relations are
        // equal.
        if (other instanceof AbstractRelation) {
            AbstractRelation otherRelation = (AbstractRelation) other;
            if (tupleSet.equals(otherRelation.tupleSet)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the live set itself, and changes made through it skip addOK.
     */
    public final Set getTupleSet() {
        return tupleSet;
    }
    
    /**
     * {@inheritDoc}
     */
    public final int hashCode() {
        // Hashes only the tuple set, which keeps it consistent with equals.
        return tupleSet.hashCode();
    }
    
    /**
     * {@inheritDoc}
     */
    public final Iterator iterator() {
        return tupleSet.iterator();
    }
    
    /**
     * {@inheritDoc}
     */
    public final int size() {
        return tupleSet.size();
    }
    
    /**
     * {@inheritDoc}
     */
    public final boolean removeTuple(Tuple containmentCandidate) {
        return tupleSet.remove(containmentCandidate);
    }

    /**
     * {@inheritDoc}
     */
    public final void clear() {
        tupleSet.clear();
    }


}

package be.LORVAFEN.client;

import java.util.Set;

/**
 * A relation, giving access to the set of its tuples.
**/

public interface Relation extends TupleContainer {

    /**
     * @return the set of tuples contained in this relation
     **/
    public Set getTupleSet();
}

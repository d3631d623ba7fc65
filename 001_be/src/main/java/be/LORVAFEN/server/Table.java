package be.LORVAFEN.server;

import be.LORVAFEN.client.TupleContainer;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Set;

/**
 * A Table is a mutable container that supports projection.
 */

interface Table extends TupleContainer {

    /**
     * Return a relation factory that will yield a relation of this kind on this purpose.
     */

    RelationFactory getContainerFactory();

    /**
     * Return an IntersectableMap for the given attribute names.
     */

    IntersectableMap restrictTo(Set names);
}

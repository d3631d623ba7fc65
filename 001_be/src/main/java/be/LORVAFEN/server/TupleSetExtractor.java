package be.LORVAFEN.server;

import java.util.Set;

/**
 * Extracts a set from a relation.
 */

abstract class TupleSetExtractor
{
    /**
     * Subclasses define which set is taken from the relation in the given action context.
     */
    abstract Set extract(Relation relation, ActionContext actionContext);
}

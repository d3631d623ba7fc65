package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

/**
 * Base for tuple conditions. The values map and the scratch object are passed through to
 * subclasses, which decide how to use them.
 */
abstract class TupleConditionEvaluator {
    
    /**
     * check if this tuple matches this condition
     *
     * @param candidate item to match
     * @param t         the current transaction
     * @return true iff conditions are met for object.
     */
    abstract boolean matchesTuple(Tuple2 candidate, Transaction t,
            IntersectableMap values, Object scratch);
    
}

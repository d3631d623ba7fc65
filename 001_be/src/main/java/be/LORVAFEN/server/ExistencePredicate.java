/*
 * Accepts every tuple alike when a relational expression, compiled once into an operator, yields a
 * non-empty relation; the tuple itself is never inspected.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

import java.util.HashSet;

class ExistencePredicate implements Filter {
    private boolean valid = true;
    private Operator2 source;

    ExistencePredicate(RelationOperator expr, Transaction tx) {
        try {
            this.source = expr.createOperator(new HashSet(), new AttributeSet(), true, tx, RelationFactory.ORDERED_FACTORY);
        } catch (StorageException e) {
            // If compiling fails, valid stays false and accept then returns false for every tuple.
            this.valid = false;
        }
    }

    @Override // be.LORVAFEN.server.Filter
    public boolean accept(Tuple2 tuple, Transaction tx, IntersectableMap parameterValues, IntersectableMap functionLibrary) {
        // The relation is rebuilt on each call, so the answer follows the current transaction and
        // parameters.
        if (this.valid && this.source.buildRelation(tx, parameterValues, functionLibrary).size() > 0) {
            return true;
        }
        return false;
    }

    @Override // be.LORVAFEN.server.Filter
    public long count() {
        return this.source.getCardinality();
    }
}

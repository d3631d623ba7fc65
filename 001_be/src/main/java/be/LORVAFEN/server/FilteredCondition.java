/*
 * Filter that first evaluates a BOOLEAN predicate for the tuple and delegates to the wrapped
 * condition only when it holds; otherwise the tuple is rejected and the condition is not called.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableMap;

class FilteredCondition implements Filter {
    private TupleVisitor condition;
    private PredicateLookup relvar;
    private ValueResolver predicate;

    FilteredCondition(ValueResolver predicate, TupleVisitor condition, PredicateLookup relvar) {
        this.condition = condition;
        this.predicate = predicate;
        this.relvar = relvar;
    }

    @Override
    public boolean accept(Tuple2 tuple, Transaction transaction, IntersectableMap map, IntersectableMap map2) {
        // Binds this tuple to the relvar on the transaction before the predicate is resolved.
        transaction.setTupleValues(this.relvar, tuple);
        if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) this.predicate.resolveValue(transaction, map).getValue())) {
            return this.condition.accept(tuple, transaction, map, map2);
        }
        return false;
    }

    @Override
    public long count() {
        // The cost estimate comes from the wrapped condition alone.
        return this.condition.count();
    }
}

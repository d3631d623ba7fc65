/*
 * A membership check that accepts a tuple only when a compiled condition holds for it and the
 * wrapped source also contains it. contains2 first binds the tuple to the scope in the transaction
 * so the condition reads that tuple; a false condition returns without asking the source. The cost
 * reported is the source's cost.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Map;

class TupleFilter implements SimpleMembershipCheck {
    @Override
    public boolean contains2(TupleBuffer tuple, Transaction txn, Map
        variableResolutions) {
        txn.putTupleBuffer(scope,tuple);
        if ( DbmsBooleanImplementation.
             getJavaBoolean(condition.evaluate(txn,variableResolutions)) ) {
            return source.contains2(tuple,txn,variableResolutions);
        } else {
            return false;
        }
    }

    @Override
    public long getCost(Transaction txn) { return source.getCost(txn); }

    // Constructors.
    TupleFilter(CompiledExpression condition, TupleMembershipCheck source,
        ExpressionContext scope) {
        super();
        this.source = source;
        this.condition = condition;
        this.scope = scope;
    }

    private TupleMembershipCheck source;
    private ExpressionContext scope;
    private CompiledExpression condition;
}

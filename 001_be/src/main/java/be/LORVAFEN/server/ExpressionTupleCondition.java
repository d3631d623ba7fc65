/*
 * On every accept call, builds the source operator's relation from the given transaction,
 * arguments and local variables, and accepts the tuple if that relation contains it. count reports
 * zero.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

final class ExpressionTupleCondition implements Condition {
    private Operator2 source;

    ExpressionTupleCondition(Operator2 sourceExpression) {
        this.source = sourceExpression;
    }

    @Override
    public boolean accept(Restriction t, Transaction trans, IntersectableMap argumentMap, IntersectableMap localVars) {
        return ((Relation) this.source.buildRelation(trans, argumentMap, localVars)).containsTuple(t);
    }

    @Override
    public long count() {
        return 0;
    }
}

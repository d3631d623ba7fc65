/*
 * Accepts a tuple when it belongs to the relation produced by evaluating the source operator call
 * with the current session and bindings. The call is evaluated again on every accept. Its value
 * must be a RelationBuffer, or the cast fails.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.util.IntersectableMap;

final class TupleMembershipCondition implements TupleVisitor {

    private OperatorCallExpression source;

    /**
     * Only class constructor
     */
    public TupleMembershipCondition(OperatorCallExpression source) {
        this.source = source;
    }

    @Override
    public boolean accept(Tuple2 tuple, SessionState sessionState, IntersectableMap parentBindings, IntersectableMap extendBindings) {
        ILR_Access relationValue = source.evaluateJoin(sessionState, parentBindings, extendBindings);
        RelationBuffer buffer = (RelationBuffer) relationValue.getValue();
        Relation relation = buffer.getRelation();
        return relation.containsTuple(tuple);
    }

    @Override
    public long count() {
        // Always reports zero, whatever the source is.
        return 0;
    }

}

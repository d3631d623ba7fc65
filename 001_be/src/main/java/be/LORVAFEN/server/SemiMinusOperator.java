package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

/**
 * SEMIMINUS keeps the left tuples that have no match on the right, so swapping the operands
 * changes the result.
 */
final class SemiMinusOperator extends ComparisonOperator {

    private static SemiMinusOperator INSTANCE = new SemiMinusOperator();

    static SemiMinusOperator getInstance() {
        return INSTANCE;
    }

    private SemiMinusOperator() {
        // EMPTY
    }

    @Override
    Expression createExpression(String left, String right, Transaction context,
            Scope scope, IntersectableHashMap bindings, StringInterner interner, boolean root) {
        // The text is the second operand, SEMIJOIN(left,right); the trailing true flag makes the
        // node the left operand minus it, which is SEMIMINUS(left,right).
        return new SemiJoinNode(left, new StringBuilder("SEMIJOIN(").append(left).append(",").append(right).append(")").toString(), context, scope, bindings, interner, root, true); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    String getName() {
        return "SEMIMINUS"; //$NON-NLS-1$
    }

    @Override
    boolean isSymmetric() {
        return false;
    }

}

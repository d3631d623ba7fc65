package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

/**
 * TCLOSE operator, a shared singleton. Each createOperator call builds a new
 * TransitiveClosureExpression node.
 */
final class TransitiveClosureOperation extends ComparisonOperator {

    /**
     * singleton instance.
     */
    private static TransitiveClosureOperation instance = new TransitiveClosureOperation();

    /**
     * The default depth limit equals the maximum depth limit. No code in this class reads these
     * three constants.
     */
    final static int DEFAULT_DEPTH_LIMIT = 3;

    final static int MAX_DEPTH_LIMIT = 3;

    final static double GROWTH_FACTOR = 2.5;

    /**
     *
     * @return instance of the singleton.
     */
    static TransitiveClosureOperation getInstance() {
        return instance;
    }

    /**
     * private constructor to ensure that there is only one instance.
     */
    private TransitiveClosureOperation() {
        // just an empty private constructor.
    }

    
    /**
     * @param implExp                an expression representing the operand
     * @param operatorName           first part of the operator name.
     * @param t                      transaction during which the expression is created.
     * @return the resulting operator node
     */
    @Override
    Expression createOperator(String implExp,
                                         String operatorName,
                                         Transaction t,
                                         Scope aet,
                                         IntersectableHashMap reg,
                                         StringInterner reg2,
                                         boolean addToExpressionRegistry) {
        return new TransitiveClosureExpression(implExp, operatorName, t, aet, reg, reg2, addToExpressionRegistry);
    }


    /**
     * @return the name that the operator text starts with
     */
    @Override
    String getName() {
        return "TCLOSE";
    }

    /**
     * @return true.
     */
    @Override
    boolean isSymmetric() {
        return true;
    }

}

/*
 * Singleton operator named UNGROUP, reported as symmetric, whose createOperator passes all of its
 * arguments unchanged to a new ExceptView.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

final class UngroupOperator extends ComparisonOperator {

    /**
     * One instance exists, created at class load and handed out by getInstance; the constructor is
     * private.
     */
    private static UngroupOperator INSTANCE = new UngroupOperator();

    static UngroupOperator getInstance() {
        return INSTANCE;
    }

    private UngroupOperator() {
    	super();
    }

    @Override
    Expression createOperator(String sourceRelvar, String correlationName, Transaction source, 
    		ParseContext context, IntersectableHashMap evaluationContext, StringInterner cache, 
    		boolean isCorrelation)
    {
        return new ExceptView(sourceRelvar, correlationName, source, context, evaluationContext, cache, 
        		isCorrelation);
    }

    @Override
    String getName() {
        return "UNGROUP";
    }

    @Override
    boolean isSymmetric() {
        return true;
    }
}

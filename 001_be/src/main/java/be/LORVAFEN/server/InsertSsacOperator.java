/*
 * Singleton operator named INSERTSSAC that resolves a relvar by canonical name and wraps it in a
 * SystemRelation with cascade mode APPLY.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

final class InsertSsacOperator extends ProjectOperator2 {

    private static ProjectOperator2 INSTANCE = new InsertSsacOperator();
    
    static ProjectOperator2 getInstance() {
        return INSTANCE;
    }

    private InsertSsacOperator() {
    }

    @Override
    Expression createOperator(String name, String correlationName, Transaction tx, ParseContext
					context, IntersectableHashMap evaluationContext,
					StringInterner cache, boolean operationCount) {
	Relvar relvar = ServerEngine.lookupRelvar(ServerEngine.nameRegistry.canonicalName(name), tx);
	// Only IndexSpace relvars qualify; any other lookup result, null included, fails with
	// DbmsRuntimeException code 514 carrying the name as given.
	if ( !(relvar instanceof IndexSpace) ) {
	    throw new DbmsRuntimeException(514L, new String[] { name });
	}
	return new SystemRelation((IndexSpace)relvar, this, CascadeMode.APPLY);
    }

    @Override
    String getName() {
        return "INSERTSSAC";
    }

    @Override
    boolean isSymmetric() {
        return true;
    }
}

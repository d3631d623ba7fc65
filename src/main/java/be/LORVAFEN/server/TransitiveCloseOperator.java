/*
 * Supplies the shared TCLOSE builtin. Each create call is handed to a new TcloseOperator, built
 * from the unchanged arguments and compile context.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TCLOSE;

import java.util.HashMap;
import java.util.LinkedList;

final class TransitiveCloseOperator extends TCLOSE implements BuiltinOperator {
    private static TransitiveCloseOperator INSTANCE = new TransitiveCloseOperator();

    static final int DEFAULT_ITERATIONS = 3;
    static final int DEFAULT_DEPTH = 3;
    static final double DEFAULT_FACTOR = 2.5;

    private TransitiveCloseOperator() {
    }

    static TransitiveCloseOperator getInstance() {
        return INSTANCE;
    }

    @Override
    public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean isGlobal, Transaction transaction, boolean isNiladicOrDyadicCall) {
        // Each call gets its own TcloseOperator. The shared INSTANCE keeps no per-call state, so
        // repeated calls do not affect each other.
        return new TcloseOperator(arguments, targetRelvarName, context, variables, isGlobal, transaction, isNiladicOrDyadicCall);
    }

}

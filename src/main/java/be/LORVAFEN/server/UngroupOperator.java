/*
 * Supplies the shared UNGROUP builtin. Its create call leaves all work to a new UngroupExpression.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.UNGROUP;

import java.util.HashMap;
import java.util.LinkedList;

final class UngroupOperator extends UNGROUP implements BuiltinOperator {
    private static UngroupOperator INSTANCE = new UngroupOperator();

    private UngroupOperator() {
    }

    /**
     * Returns the single object built when the class loads; the constructor is private.
     */
    static UngroupOperator getInstance() {
        return INSTANCE;
    }

    @Override
    public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean isGlobal, Transaction transaction, boolean isNiladicOrDyadicCall) {
        // A new expression is built on every call from the unchanged arguments.
        return new UngroupExpression(arguments, targetRelvarName, context, variables, isGlobal, transaction, isNiladicOrDyadicCall);
    }
}

/*
 * Singleton factory for the GTCLOSE builtin. create passes every argument unchanged to a new
 * TransitiveClosureOperator, and getInstance returns the one eagerly created instance. The class
 * also declares three package-visible constants: two ints and one double.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.GTCLOSE;
import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashMap;
import java.util.LinkedList;

final class TransitiveClosureFactory extends GTCLOSE implements BuiltinOperator {

    /**
     * Created when the class loads; the private constructor makes getInstance the only source of
     * an instance.
     */
    private static TransitiveClosureFactory INSTANCE = new TransitiveClosureFactory();
    static final int CLOSURE_LIMIT = 3;
    static final int CLOSURE_DEPTH = 3;
    static final double CLOSURE_WEIGHT = 2.5;

    @Override
    public final RelationalOperation create(final LinkedList arguments, final NameIdentifier targetRelvarName,
                                            final ContextChain context, final HashMap variables,
                                            final boolean inVariableDeclaration,
                                            final Transaction transaction,
                                            final boolean wildcardAllowed) {
        // Every argument, including wildcardAllowed, is forwarded as given; this factory performs
        // no checks of its own.
        return new TransitiveClosureOperator(arguments, targetRelvarName, context, variables,
                                             inVariableDeclaration, transaction, wildcardAllowed);
    }

    private TransitiveClosureFactory() {
    }

    static TransitiveClosureFactory getInstance() {
        return INSTANCE;
    }

}

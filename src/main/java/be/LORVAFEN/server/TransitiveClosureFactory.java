package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.GTCLOSE;
import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Singleton factory; every call to create returns a new TransitiveClosureOperator over the given
 * tokens.
 */
final class TransitiveClosureFactory extends GTCLOSE implements BuiltinOperator {

    private static TransitiveClosureFactory INSTANCE = new TransitiveClosureFactory();
    static final int CLOSURE_LIMIT = 3;
    static final int CLOSURE_DEPTH = 3;
    static final double CLOSURE_WEIGHT = 2.5;

    @Override
    public final RelationalOperation create(final LinkedList parameterTokenLists, final NameIdentifier owner,
                                            final ContextChain parameterScope, final HashMap localVariables,
                                            final boolean inVariableDeclaration,
                                            final Transaction evaluationContext,
                                            final boolean wildcardAllowed) {
        return new TransitiveClosureOperator(parameterTokenLists, owner, parameterScope, localVariables,
                                             inVariableDeclaration, evaluationContext, wildcardAllowed);
    }

    private TransitiveClosureFactory() {
    }

    static TransitiveClosureFactory getInstance() {
        return INSTANCE;
    }

}

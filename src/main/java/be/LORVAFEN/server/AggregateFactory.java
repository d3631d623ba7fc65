/*
 * A singleton builtin-operator factory for AGGREGATE. Its create method builds a DivideOperation
 * from the call arguments. A static helper builds a starting tuple buffer that holds one empty
 * value buffer per argument attribute.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AGGREGATE;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class AggregateFactory extends AGGREGATE implements BuiltinOperator {
    /**
     * Created eagerly and returned by getInstance; the private constructor keeps other instances
     * from being made.
     */
    private static final AggregateFactory INSTANCE = new AggregateFactory();

    private AggregateFactory() {
    }

    /**
     * Each key is kept as the attribute identifier, and each value must be a ValueBufferSource
     * whose emptyBuffer() becomes the starting value. An empty map gives a tuple buffer with no
     * attributes, and a value of any other type fails with ClassCastException.
     */
    static TupleBuffer buildTupleBuffer(final Map argumentEvaluationExpressions) {
        final Map attributeIdentifierValueMap = new HashMap();
        final Set<Map.Entry> entrySet = argumentEvaluationExpressions.entrySet();
        for (final Map.Entry entry : entrySet) {
            attributeIdentifierValueMap.put(entry.getKey(), ((ValueBufferSource)entry.getValue()).emptyBuffer());
        }
        return new TupleBuffer(attributeIdentifierValueMap, 0);
    }

    @Override
    public final RelationalOperation create(final LinkedList arguments, final NameIdentifier targetRelvarName, final ContextChain context, final HashMap variables, final boolean inVariableDeclaration, final Transaction transaction, final boolean wildcardAllowed) {
        return new DivideOperation(arguments, targetRelvarName, context, variables, inVariableDeclaration, transaction, wildcardAllowed);
    }

    static AggregateFactory getInstance() {
        return AggregateFactory.INSTANCE;
    }
}

/*
 * Resolves a name to its value in the bindings map passed at evaluation time, raising a
 * DbmsRuntimeException with the name when no map is given or the map holds no value for it.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.Map;

final class NamedValueReference extends CompiledExpression {

    private String variableName;

    NamedValueReference(String name) {
        this.variableName = name;
    }

    @Override
    ValueBuffer evaluate(Transaction optEvalContext, Map bindings) {
        if (bindings == null) throw new DbmsRuntimeException(317, new String[]{this.variableName});
        ValueBuffer result = (ValueBuffer)bindings.get(this.variableName);
        if (result == null) throw new DbmsRuntimeException(318, new String[]{this.variableName});
        return result;
    }

    @Override
    long count(Transaction optEvalContext) {
        return 0L;
    }
}

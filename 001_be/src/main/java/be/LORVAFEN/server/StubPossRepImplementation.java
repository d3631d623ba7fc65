/*
 * Provides a possrep implementation with no components that ignores its input and returns fixed
 * results.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Placeholder possrep implementation. It has no components, takes its name from the type it belongs to, produces
 * four-byte empty values and represents every value as an empty string.
 */
final class StubPossRepImplementation implements PossRepImplementation {
    /**
     * Empty map created once per instance and returned directly to callers.
     */
    private Map componentNameMap = new HashMap();
    private AbstractDataType baseType;

    StubPossRepImplementation(AbstractDataType baseType) {
        this.baseType = baseType;
    }

    @Override
    public Map getComponentNameMap() {
        return componentNameMap;
    }

    @Override
    public ValueBuffer getComponentValue(String componentName, ScalarValueBuffer value) {
        // With no components, component access is not supported.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getPossrepName() {
        // Named after the base type rather than after a possrep of its own.
        return baseType.getName();
    }

    @Override
    public ValueBuffer valueFromComponentValues(HashMap valueMap, int byteLength) {
        // Inputs are ignored; every call returns a new four-byte buffer.
        return new ScalarValueBuffer(ByteBuffer.allocate(4));
    }

    @Override
    public ValueBuffer valueFromExternalRepresentation(String parseString) {
        return new ScalarValueBuffer(ByteBuffer.allocate(4));
    }

    @Override
    public ValueBuffer valueFromExternalRepresentation(String parseString, int operatorNr) {
        return new ScalarValueBuffer(ByteBuffer.allocate(4));
    }

    @Override
    public String valueToEscapedExternalRepresentation(ValueBuffer value) {
        // Both text forms are empty whatever the value.
        return ""; //$NON-NLS-1$
    }

    @Override
    public String valueToExternalRepresentation(ValueBuffer value) {
        return ""; //$NON-NLS-1$
    }
}

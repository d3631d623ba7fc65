/*
 * Stateless singleton turning value buffers into name identifiers through NameIdentifier.get, so
 * generic transformer code can map collections with it.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.Transformer;

/**
 * Transforms a ValueBuffer to a NameIdentifier.
 *
 */
public final class ValueBufferToNameIdentifierTransformer extends Transformer {

    private ValueBufferToNameIdentifierTransformer() {

    }

    private static final ValueBufferToNameIdentifierTransformer instance = new ValueBufferToNameIdentifierTransformer();

    public static ValueBufferToNameIdentifierTransformer getInstance() {
        return instance;
    }

    public NameIdentifier transform(ValueBuffer o) {
        return NameIdentifier.get(o);
    }


    /**
     * Any argument that is not a ValueBuffer fails here with a ClassCastException.
     */
    public Object transform(Object o) {
        return transform((ValueBuffer)o);
    }
}

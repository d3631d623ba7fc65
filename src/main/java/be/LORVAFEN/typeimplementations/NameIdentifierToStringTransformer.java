package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.Transformer;

/**
 * Transforms a NameIdentifier to its String.
 */
public final class NameIdentifierToStringTransformer extends Transformer {

    /**
     * The transformer has no state, so one shared instance serves all callers.
     */
    private static final NameIdentifierToStringTransformer instance = new NameIdentifierToStringTransformer();

    public static NameIdentifierToStringTransformer getInstance() {
        return instance;
    }

    private NameIdentifierToStringTransformer() {
    }

    /**
     * A null argument throws NullPointerException from the getString call.
     */
    public String transform(NameIdentifier nameIdentifier) {
        return nameIdentifier.getString();
    }

    /**
     * The untyped entry point casts its argument, so anything other than a NameIdentifier throws
     * ClassCastException.
     */
    @Override
    public Object transform(Object o) {
        return transform((NameIdentifier) o);
    }
}

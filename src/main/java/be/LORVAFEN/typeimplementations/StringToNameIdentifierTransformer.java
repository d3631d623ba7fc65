package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.Transformer;

/**
 * Transforms a String to its NameIdentifier.
 */
public final class StringToNameIdentifierTransformer extends Transformer {

    /**
     * A single shared instance is used because the transformer has no state.
     */
    private static final StringToNameIdentifierTransformer instance = new StringToNameIdentifierTransformer();

    public static StringToNameIdentifierTransformer getInstance() {
        return instance;
    }

    private StringToNameIdentifierTransformer() {
    }

    /**
     * No white space is removed here, unlike in TrimStringToNameIdentifierTransformer.
     */
    public NameIdentifier transform(String s) {
        return NameIdentifier.get(s);
    }

    /**
     * The untyped entry point casts its argument, so anything other than a String throws
     * ClassCastException.
     */
    @Override
    public Object transform(Object o) {
        // Needed to serve callers that only know the untyped Transformer.
        return transform((String) o);
    }
}

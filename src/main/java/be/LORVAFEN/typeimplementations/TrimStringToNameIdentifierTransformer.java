package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.Transformer;

/**
 * Transforms a String to the NameIdentifier of the String without its leading
 * and trailing white space, so " a " and "A" give the same identifier.
 */
public final class TrimStringToNameIdentifierTransformer extends Transformer {

    private static final TrimStringToNameIdentifierTransformer instance = new TrimStringToNameIdentifierTransformer();

    public static TrimStringToNameIdentifierTransformer getInstance() {
        return instance;
    }

    private TrimStringToNameIdentifierTransformer() {
    }

    public NameIdentifier transform(String s) {
        // A null string throws NullPointerException from trim().
        return NameIdentifier.get(s.trim());
    }

    @Override
    public Object transform(Object o) {
        // Anything other than a String throws ClassCastException.
        return transform((String) o);
    }
}

package be.LORVAFEN.typeimplementations;

/**
 * Signals that a GROUP specification puts one attribute into more than one relation-valued attribute.
 */
public final class AttributeGroupedTwiceException extends RelationalAlgebraException {

    /**
     * Kept fixed so serialized instances stay readable while the class's fields do not change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The message names the attribute.
     */
    public AttributeGroupedTwiceException(String attributeName) {
        super(attributeName);
    }
}

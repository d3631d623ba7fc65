package be.LORVAFEN.typeimplementations;

/**
 * Signals that an attribute used where an interval-typed attribute is needed (PACK, UNPACK, the USING operators) is not of an interval type.
 */
public final class AttributeNotIntervalTypedException extends RelationalAlgebraException {

    private static final long serialVersionUID = 1L;

    /**
     * The message names the attribute(s) that are not of an interval type.
     */
    public AttributeNotIntervalTypedException(String attributeNames) {
        // Several names are passed as one string, which becomes the whole exception message.
        super(attributeNames);
    }
}

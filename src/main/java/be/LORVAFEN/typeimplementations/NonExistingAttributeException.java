package be.LORVAFEN.typeimplementations;

/**
 * Signals that a relational operator names an attribute that its relation argument does not have.
 */
public final class NonExistingAttributeException extends RelationalAlgebraException {

    private static final long serialVersionUID = 1L;

    /**
     * The message names the attribute that is not part of the heading.
     */
    public NonExistingAttributeException(String attributeName) {
        super(attributeName);
    }

    public NonExistingAttributeException(String attributeName, Exception detail) {
        // Also hands an underlying exception to the superclass, together with the attribute name.
        super(attributeName, detail);
    }
}

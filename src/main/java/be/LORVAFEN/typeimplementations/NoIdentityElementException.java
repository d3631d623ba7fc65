package be.LORVAFEN.typeimplementations;

/**
 * Signals that an operator used to reduce a collection of values (e.g. in an
 * aggregation over an empty relation) has no identity element.
 */
public final class NoIdentityElementException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Used when no message is given; getMessage() then returns null.
     */
    public NoIdentityElementException() {
        super();
    }

    /**
     * The message names the operator and type.
     */
    public NoIdentityElementException(String message) {
        super(message);
    }
}

package be.LORVAFEN.typeimplementations;

/**
 * Signals that an operator argument text does not follow the syntax of that operator.
 */
public final class SyntaxException extends Exception {

    /**
     * Fixed because an Exception is Serializable.
     */
    private static final long serialVersionUID = 1L;

    public SyntaxException(final String message) {
        super(message);
    }
}

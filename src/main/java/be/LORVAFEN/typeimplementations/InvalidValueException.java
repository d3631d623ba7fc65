package be.LORVAFEN.typeimplementations;

/**
 * Signals that a text, a set of component values or a byte pattern is not a
 * value of the type it is meant for. The message names the value and the type.
 */
public final class InvalidValueException extends Exception {

    /**
     * A fixed value, since exceptions are Serializable.
     */
    private static final long serialVersionUID = 1L;

    public InvalidValueException(String message) {
        super(message);
    }

    /**
     * @param cause the parse or conversion problem found first
     */
    public InvalidValueException(String message, Throwable cause) {
        super(message, cause);
    }
}

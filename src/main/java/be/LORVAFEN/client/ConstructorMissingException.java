package be.LORVAFEN.client;

/**
 * Exception that gets thrown when an object which type has to be created from a Tuple's values has no public default (read: empty)
 * constructor.
 * @see be.LORVAFEN.client.jsba.DBObjectFactory
 */
public class ConstructorMissingException extends Exception {

    private static final long serialVersionUID = 8127065959056638716L;

    /**
     * Constructs a new exception from the NoSuchMethodException that was encountered while trying to get the
     * default constructor.
     * 
     * @param cause
     *            the NoSuchMethodException which lead to this exception
     */
    public ConstructorMissingException(
            NoSuchMethodException cause) {
        // Keeps the NoSuchMethodException as cause, so its message and stack trace remain
        // available.
        super(cause);
    }

    /**
     * Constructor with no arguments.
     */
    public ConstructorMissingException() {
        // Leaves both message and cause null.
        super();
    }

}

package be.LORVAFEN.client;

/**
 * Exception that gets thrown when the connection was closed or dropped.
 */
public class ConnectionClosedException extends Exception {

    private static final long serialVersionUID = -1812599664147129859L;

    /**
     * @param causedByException
     *            The closed connection encountered doing something in the channel
     */
    ConnectionClosedException(Exception causedByException) {
        // Package-private, so only this package creates it. The original exception is kept as
        // cause.
        super(causedByException);
    }
}

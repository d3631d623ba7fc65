package be.LORVAFEN.server;

/**
 * A checked exception of the server engine.
 *
 */
final class EngineException extends Exception {

    private static final long serialVersionUID = 1236235038534574908L;

    /**
     * @param s the message.
     */
    EngineException(String s) {
        super(s);
    }

}

package be.LORVAFEN.server;

//Checked exception that wraps another exception

final class ServerException extends Exception {

    private static final long serialVersionUID = 3653148685835493393L;

    /**
     * The given exception becomes the cause, so getCause returns it.
     */
    public ServerException(Exception e) {
        super(e);
    }
}

/*
 * A server exception that only passes its message on to ServerException2.
 */
package be.LORVAFEN.server;

final class ViolationException extends ServerException2 {

    private static final long serialVersionUID = 391304331717243590L;

    ViolationException(String msg) {
        super(msg);
    }

}

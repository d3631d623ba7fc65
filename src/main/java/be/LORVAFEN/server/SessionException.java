/*
 * Checked exception carrying no message, cause or extra state.
 */
package be.LORVAFEN.server;

final class SessionException extends Exception {

    private static final long serialVersionUID = 6534207977200657801L;

    SessionException() {
        super();
    }
}

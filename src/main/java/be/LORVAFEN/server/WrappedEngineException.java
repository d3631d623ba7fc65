/*
 * Wraps any throwable as engine error 350, keeping only the throwable's message text.
 */
package be.LORVAFEN.server;

final class WrappedEngineException extends DbmsRuntimeException {
    private static final long serialVersionUID = -183734812871944916L;

    WrappedEngineException(Throwable wrapped) {
        super(350, new String[]{wrapped.getMessage()});
    }
}

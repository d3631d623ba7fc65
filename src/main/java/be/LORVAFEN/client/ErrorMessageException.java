/*
 * Wraps a ServerErrorMessage as a checked exception, keeping the message for callers.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.ServerErrorMessage;

public class ErrorMessageException extends Exception {
    private static final long serialVersionUID = -8309171434888332876L;
    private ServerErrorMessage serverErrorMessage;

    public ErrorMessageException(ServerErrorMessage sem) {
        // Message is type ID, error number and original exception message joined by colons, e.g.
        // 3:17:text.
        super(Long.toString(sem.getMessageTypeID())
                + ':' + Long.toString(sem.getErrorNumber())
                + ':' + sem.getOriginalExceptionMessage());
        this.serverErrorMessage = sem;
    }

    public ServerErrorMessage getServerErrorMessage() {
        return this.serverErrorMessage;
    }
}

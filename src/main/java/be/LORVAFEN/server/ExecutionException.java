/*
 * Unchecked exception that can be created empty, with a message, or wrapping another exception as
 * its cause.
 */
package be.LORVAFEN.server;

final class ExecutionException
    extends RuntimeException
{
    private final static long serialVersionUID = -3677537270900817337L;

    ExecutionException()
    {
        super();
    }

    ExecutionException(String message)
    {
        super(message);
    }

    ExecutionException(Exception nested)
    {
        super(nested);
    }
}

/*
 * Checked exception with no message or cause; callers tell it apart only by its type.
 */
package be.LORVAFEN.server;

final class ConnectionInUseException extends Exception
{
    private static final long serialVersionUID = 6553828995677385927L;

    ConnectionInUseException()
    {
    }
}

/*
 * Checked exception with only the default constructor, hence no message.
 */
package be.LORVAFEN.server;

final class ServerAbortException extends Exception
{

    private static final long serialVersionUID = -8559707387542098632L;

}

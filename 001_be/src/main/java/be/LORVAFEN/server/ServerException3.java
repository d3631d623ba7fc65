/*
 * Checked exception holding a numeric error code and its message parameters for callers to read
 * back; no message text reaches the superclass.
 */
package be.LORVAFEN.server;

/**
 * Checked exception carrying an error code and its message parameters.
 */
final class ServerException3 extends Exception
{
    private static final long serialVersionUID = -1200974209727475789L;
        private Object[] parameters;
    private long errorCode;

    ServerException3(long errorCode, Object[] parameters)
    {
        this.errorCode = errorCode;
        this.parameters = parameters;
    }
    
    Object[] getParameters()
    {
        return parameters;
    }
    
    long getErrorCode()
    {
        return errorCode;
    }
}

/*
 * Engine exception whose error type id and message arguments go unchanged to its superclass.
 */
package be.LORVAFEN.server;

final class ServerErrorException extends EngineException2 {
    
    private static final long serialVersionUID = -8072731407283288191L;
    
    ServerErrorException(long errorTypeId, Object[] messageArguments) {
        super(errorTypeId, messageArguments);
    }
}

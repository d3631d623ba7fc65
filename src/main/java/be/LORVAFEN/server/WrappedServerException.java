/*
 * Runtime exception that carries only the cause's message, as the single argument of error code
 * 350.
 */
package be.LORVAFEN.server;

final class WrappedServerException extends DbmsRuntimeException{

	private static final long serialVersionUID = -183734812871944916L;

	/**
	 * Constructor.
	 */
	WrappedServerException(Throwable cause) {
		super(350L, new String[]{cause.getMessage()});
	}
}

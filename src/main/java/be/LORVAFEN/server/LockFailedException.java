package be.LORVAFEN.server;

/** Exception thrown when a lock could not be obtained within the allowed number of attempts*/
final class LockFailedException extends EngineException2 {

	private static final long serialVersionUID = 4072999230483085776L;

	/**
	 * Passes the message code and its parameters unchanged to the superclass.
	 */
	LockFailedException(long code, Object[] params){
		super(code, params);
	}

}

/*
 * Checked exception carrying a numeric error code and message arguments; DependentTask.run
 * rethrows a recorded one as a DbmsRuntimeException with the same code and arguments, keeping it
 * as the cause.
 */
package be.LORVAFEN.server;

/**
 * Thrown when an exception occurs in the engine.
 */
final class EngineException extends Exception {
	EngineException(long errorCode, Object[] messageArgs) {
		this.errorCode = errorCode;
		this.messageArgs = messageArgs;
	}

	Object[] getMessageArgs() {
		return messageArgs;
	}

	long getErrorCode() {
		return errorCode;
	}

	private Object[] messageArgs;

	private long errorCode;

	private static final long serialVersionUID = -1200974209727475789L;
}

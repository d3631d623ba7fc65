/*
 * Base for error messages sent by the server. It stores the error number, the client-facing text,
 * the original exception text and the fatal flag, all set only by the constructor, and leaves
 * getErrorClass to subclasses for a category description.
 */
package be.LORVAFEN.messages;

public abstract class ServerErrorMessage extends ServerMessage {

	ServerErrorMessage(
		ErrorMessageType messageType,
		long errorNumber,
		String clientResponseText,
		String originalExceptionMessage,
		boolean fatal
	) {
		super(messageType);
		this.errorNumber = errorNumber;
		this.clientResponseText = clientResponseText;
		this.originalExceptionMessage = originalExceptionMessage;
		this.fatal = fatal;
	}

	public final String getClientResponseText() {
		return clientResponseText;
	}

	public abstract String getErrorClass();

	public final long getErrorNumber() {
		return errorNumber;
	}

	public final String getOriginalExceptionMessage() {
		return originalExceptionMessage;
	}

	public final boolean isFatal() {
		return fatal;
	}

	private String clientResponseText;
	private long errorNumber;
	private boolean fatal;
	private String originalExceptionMessage;

}

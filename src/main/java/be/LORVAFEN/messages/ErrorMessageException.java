package be.LORVAFEN.messages;

/**
 * Raised by ServerMessage.readMessage when the message read is an error message. It is the
 * client's ErrorMessageException, so callers can catch either name.
 */
public class ErrorMessageException extends be.LORVAFEN.client.ErrorMessageException {

	/**
	 * Fixed serialization ID; changing it stops previously serialized instances from being read.
	 */
	private static final long serialVersionUID = 6179386471935514338L;

	public ErrorMessageException(ServerErrorMessage serverErrorMessage) {
		super(serverErrorMessage);
	}
}

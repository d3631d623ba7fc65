package be.LORVAFEN.server;

final class ServerMessageException extends FormattedException {
	/**
	 * Creates a new server message exception
	 * @param messageTag Identifies the message of this exception
	 * @param arguments Additional information on the exception
	 */
	ServerMessageException(String messageTag, String[] arguments) {
		// Tag and arguments go straight to FormattedException; this constructor neither checks nor
		// copies them.
		super(messageTag, arguments);
	}
	
	private static final long serialVersionUID = -8137223099073737591L;


}

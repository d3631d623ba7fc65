package be.LORVAFEN.messages;

/**
 * Base of every non-error message that the server sends to a client. It adds no fields; it only
 * ties the message to a ServerOutputMessageType.
 */
public abstract class ServerOutputMessage extends ServerMessage {

	/**
	 * Package-private, so only this package creates output messages.
	 */
	ServerOutputMessage(ServerOutputMessageType messageType) {
		super(messageType);
	}

}

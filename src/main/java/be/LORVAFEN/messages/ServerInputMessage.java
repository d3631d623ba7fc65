package be.LORVAFEN.messages;

/**
 * Base of every message that a client sends to the server. It adds no fields; it only ties the
 * message to a ServerInputMessageType.
 */
public abstract class ServerInputMessage extends ServerMessage {

	/**
	 * Package-private, so only classes in this package can extend it.
	 */
	ServerInputMessage(ServerInputMessageType messageType) {
		super(messageType);
	}

}

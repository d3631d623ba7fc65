package be.LORVAFEN.messages;

/**
 * Sent by the server once the client's authentication is verified. Only the type matters, so it
 * adds no fields.
 */
public abstract class AuthenticationOKMessage extends ServerOutputMessage {
	/**
	 * Package-private, so only message types in this package create instances.
	 */
	AuthenticationOKMessage(AuthenticationOKMessageType messageType) {
		super(messageType);
	}
}

/*
 * Carries a client ID and signature bytes; the constructor stores the array reference, and
 * getSignature hands back that same array rather than a copy.
 */
package be.LORVAFEN.messages;

public abstract class ClientAuthenticationMessage extends ServerInputMessage {

	ClientAuthenticationMessage(ClientAuthenticationMessageType messageType, String clientID, byte[] signature) {
		super(messageType);

		this.clientID = clientID;
		this.signature = signature;
	}

	public String getClientID() {
		return clientID;
	}

	public byte[] getSignature() {
		return signature;
	}

	private String clientID;
	private byte[] signature;

}

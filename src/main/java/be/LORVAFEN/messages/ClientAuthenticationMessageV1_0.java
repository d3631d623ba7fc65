/*
 * Version 1.0 client authentication message, passing its type, client id and signature straight to
 * the base class.
 */
package be.LORVAFEN.messages;

final class ClientAuthenticationMessageV1_0 extends ClientAuthenticationMessage {
	ClientAuthenticationMessageV1_0(ClientAuthenticationMessageTypeV1_0 messageType, String clientID, byte[] signature) {
		super(messageType, clientID, signature);
	}
}

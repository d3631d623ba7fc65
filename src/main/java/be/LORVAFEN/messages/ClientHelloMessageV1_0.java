/*
 * Version 1.0 client hello message; it adds nothing to ClientHelloMessage, and the V1_0 type's
 * write accepts only instances of this class.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.util.Set;

final class ClientHelloMessageV1_0 extends ClientHelloMessage {
	ClientHelloMessageV1_0(ClientHelloMessageTypeV1_0 messageType, Set clientSignatureNames, Set clientCipherNames, long idleTime, Version clientLorvaFenVersion, String clientID) {
		super(messageType, clientSignatureNames, clientCipherNames, idleTime, clientLorvaFenVersion, clientID);
	}
}

/*
 * Concrete version 1.0 hello message; it adds nothing and forwards every field, along with the
 * creating ServerHelloMessageTypeV1_0 instance, to the base class.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.util.Set;

class ServerHelloMessageV1_0 extends ServerHelloMessage {
	ServerHelloMessageV1_0(ServerHelloMessageTypeV1_0 messageType, String signatureName, String cipherName, long idleTime, Version version, Set alternativeSignatureNames, byte[] challenge, byte[] cipherInfo, String cipherInfoCipherName) {
		super(messageType, signatureName, cipherName, idleTime, version, alternativeSignatureNames, challenge, cipherInfo, cipherInfoCipherName);
	}
}

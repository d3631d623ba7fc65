/*
 * Fixes the hello message type identifier for all hello versions and requires each version to
 * supply a factory for its message.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.util.Set;

public abstract class ServerHelloMessageType extends ServerOutputMessageType {
	public final static int MESSAGETYPEID = 464515565;
	
	ServerHelloMessageType(Version version, Version minimumThatSupportsThisType) {
		super(MESSAGETYPEID, version, minimumThatSupportsThisType);
	}

	/**
	 * Builds a hello message of this type from all its fields without touching any stream.
	 */
	public abstract ServerHelloMessage message(String signatureName, String cipherName, long idleTime, Version version, Set alternativeSignatureNames, byte[] challenge, byte[] cipherInfo, String cipherInfoCipherName);
}

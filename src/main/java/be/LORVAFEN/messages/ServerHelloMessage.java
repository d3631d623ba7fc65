/*
 * Base for hello messages, holding the negotiated signature and cipher names, the idle time, the
 * peer version, alternative signature names, a challenge and the cipher details. Fields are set
 * once in the constructor and each getter returns the stored object itself, so arrays and the set
 * are shared with whoever built the message.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.util.Set;

public abstract class ServerHelloMessage extends ServerOutputMessage {
	private long idleTime;

	private String signatureName;

	private String cipherName;

	/**
	 * Null when a V1_0 hello is read with an empty cipher name, because the reader then skips the
	 * cipher details.
	 */
	private byte[] cipherInfo;

	/**
	 * For a V1_0 hello read from a version with major at most 1 and minor at most 4, this is a
	 * 14-byte all-zero array rather than received data.
	 */
	private byte[] challenge;

	private Version version;

	/**
	 * Raw set whose elements are written and read as small UTF strings, so they must be Strings.
	 */
	private Set alternativeSignatureNames;

	private String cipherInfoCipherName;

	ServerHelloMessage(ServerHelloMessageType messageType, String signatureName, String cipherName, long idleTime, Version version, Set alternativeSignatureNames, byte[] challenge, byte[] cipherInfo, String cipherInfoCipherName) {
		super(messageType);

		this.signatureName = signatureName;
		this.cipherName = cipherName;
		this.idleTime = idleTime;
		this.version = version;
		this.alternativeSignatureNames = alternativeSignatureNames;
		this.challenge = challenge;
		this.cipherInfo = cipherInfo;
		this.cipherInfoCipherName = cipherInfoCipherName;
	}

	public final long getIdleTime() {
		return idleTime;
	}
	
	public final Set getAlternativeSignatureNames() {
		return alternativeSignatureNames;
	}

	public final byte[] getChallenge() {
		return challenge;
	}

	public final byte[] getCipherInfo() {
		return cipherInfo;
	}

	public final String getCipherInfoCipherName() {
		return cipherInfoCipherName;
	}

	public final String getCipherName() {
		return cipherName;
	}

	public final String getSignatureName () {
		return signatureName;
	}
	
	public final Version getVersion() {
		return version;
	}
}

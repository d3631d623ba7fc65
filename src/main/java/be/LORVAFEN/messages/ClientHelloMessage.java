package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

import java.util.Set;

/**
 * First message of a connection: the client's protocol version, its idle time, the signature and
 * cipher algorithm names it can use and, from version 1.5, its client id. The sets are stored and
 * returned as given, not copied.
 */
public abstract class ClientHelloMessage extends ServerInputMessage {

	/**
	 * The raw sets hold String names; the V1_0 writer casts every element to String.
	 */
	ClientHelloMessage(ClientHelloMessageType messageType, Set clientSignatureNames, Set clientCipherNames, long idleTime, Version clientLorvaFenVersion, String clientID) {
		super(messageType);

		this.clientSignatureNames = clientSignatureNames;
		this.clientCipherNames = clientCipherNames;
		this.idleTime = idleTime;
		this.clientLorvaFenVersion = clientLorvaFenVersion;
		this.clientID = clientID;
	}

	public final Set getClientCipherNames() {
		return clientCipherNames;
	}

	/**
	 * Empty when the client gave no id, or when the message version has no id field (before 1.5).
	 */
	public final String getClientID() {
		return clientID;
	}

	public final Version getClientLorvaFenVersion() {
		return clientLorvaFenVersion;
	}

	public final Set getClientSignatureNames() {
		return clientSignatureNames;
	}

	public final long getIdleTime() {
		return idleTime;
	}

	private Set clientSignatureNames;
	private Set clientCipherNames;
	private long idleTime;
	private Version clientLorvaFenVersion;
	/**
	 * Empty string, not null, when absent, because both the short factory and the reader supply
	 * "".
	 */
	private String clientID;

}

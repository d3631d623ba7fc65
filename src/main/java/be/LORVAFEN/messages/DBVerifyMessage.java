/*
 * Holds the relvar name of a verify request next to the user and signature data kept by its base
 * class. The name is stored as given and only read afterwards.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.NameIdentifier;

/**
 * Asks for a check of the named relvar's access paths.
 */
public abstract class DBVerifyMessage extends ExecuteCompiledMonitorCommandMessage {
	private NameIdentifier relvarName;

	DBVerifyMessage(DBVerifyMessageType type, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature, NameIdentifier relvarName) {
		super(type, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
		this.relvarName = relvarName;
	}

	public final NameIdentifier getRelvarName() {
		return relvarName;
	}
}

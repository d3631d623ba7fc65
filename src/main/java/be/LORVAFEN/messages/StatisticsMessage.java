/*
 * Holds the relvar name of a statistics request next to the user and signature fields that the
 * monitor command superclass keeps, while the version subclasses fix its message type.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.NameIdentifier;

/**
 * Asks for the statistics (cardinality) of the named relvar to be refreshed.
 */
public abstract class StatisticsMessage extends ExecuteCompiledMonitorCommandMessage {
	private NameIdentifier relvarName;

	StatisticsMessage(StatisticsMessageType type, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature, NameIdentifier relvarName) {
		super(type, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
		this.relvarName = relvarName;
	}

	public final NameIdentifier getRelvarName() {
		return relvarName;
	}
}

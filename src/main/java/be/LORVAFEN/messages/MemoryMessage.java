/*
 * Abstract base for memory messages; it adds no fields to the inherited user and signature header.
 */
package be.LORVAFEN.messages;

public abstract class MemoryMessage extends ExecuteCompiledMonitorCommandMessage {
	
	MemoryMessage(MemoryMessageType messageType, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(messageType, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}
}

/*
 * Abstract base for luws messages; it adds no fields to the inherited user and signature header.
 */
package be.LORVAFEN.messages;

public abstract class LuwsMessage extends ExecuteCompiledMonitorCommandMessage {
	
	LuwsMessage(LuwsMessageType messageType, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(messageType, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}
}

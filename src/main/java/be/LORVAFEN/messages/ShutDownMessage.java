package be.LORVAFEN.messages;

/**
 * Abstracts the message type actually used to implement a Do Shutdown Tutorial D command.
 * 
 */
public abstract class ShutDownMessage extends ExecuteCompiledMonitorCommandMessage {
	/**
	 * Adds nothing to its superclass beyond tying the shutdown message to its own type.
	 */
	ShutDownMessage(ShutDownMessageType type, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(type, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}
}

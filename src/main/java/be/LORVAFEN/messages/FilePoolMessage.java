package be.LORVAFEN.messages;

/**
 * Adds no fields: a file pool request carries only the user and signature data of its base class.
 */
public abstract class FilePoolMessage extends ExecuteCompiledMonitorCommandMessage {
	/**
	 * Adds nothing to the base constructor; the type must be a FilePoolMessageType.
	 */
	FilePoolMessage(FilePoolMessageType type, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(type, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}
}

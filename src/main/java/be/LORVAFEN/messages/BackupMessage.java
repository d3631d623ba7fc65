package be.LORVAFEN.messages;

/**
 * Adds no fields: a backup request carries only the user and signature data of its base class.
 */
public abstract class BackupMessage extends ExecuteCompiledMonitorCommandMessage {
	/**
	 * Package-private: instances come from BackupMessageType subclasses, which pass themselves as
	 * the type.
	 */
	BackupMessage(BackupMessageType type, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(type, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}
}

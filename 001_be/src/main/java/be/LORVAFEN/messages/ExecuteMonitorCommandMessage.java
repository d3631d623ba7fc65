/*
 * Holds the content of a monitor command request: the command text, the user identity, whether the
 * client already authenticated that user, the algorithm name and the signature bytes. All values
 * are set once by the constructor and afterwards only read back through getters.
 */
package be.LORVAFEN.messages;

/**
 * <p>Represents the Monitor Command message, which represents a
 * messages that can be sent by clients to the server to execute a
 * monitor command statement.</p>
 *
 */

public abstract class ExecuteMonitorCommandMessage extends ServerInputMessage {
    
    private String monitorCommand;
    
    private byte[] signature;
    
    private boolean userAuthenticatedByClient;
    
    private String userAuthenticationAlgorithm;
    
    private String userID;

    ExecuteMonitorCommandMessage(ExecuteMonitorCommandMessageType t,
				 String userID,
				 boolean userAuthenticatedByClient,
				 String userAuthenticationAlgorithm,
				 byte[] signature,
				 String monitorCommand) {
	super(t);
	this.userID = userID;
	this.userAuthenticatedByClient = userAuthenticatedByClient;
	this.userAuthenticationAlgorithm = userAuthenticationAlgorithm;
	this.signature = signature;
	this.monitorCommand = monitorCommand;
    }

    public String getMonitorCommand() {
	return monitorCommand;
    }

    /**
     * Returns the stored array itself, so a caller that changes it also changes this message.
     */
    public byte[] getSignature() {
	return signature;
    }

    public String getUserAuthenticationAlgorithm() {
	return userAuthenticationAlgorithm;
    }

    public String getUserID() {
	return userID;
    }

    public boolean isUserAuthenticatedByClient() {
	return userAuthenticatedByClient;
    }	
}

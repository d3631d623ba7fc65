/*
 * Holds a monitor command's text together with the user credentials sent with it: the user ID,
 * whether the client already authenticated the user, the authentication algorithm name and a
 * signature.
 */
package be.LORVAFEN.messages;

public abstract class ExecuteMonitorCommandMessage extends ServerInputMessage {
	private String monitorCommandText;
	private String userID;
	private String userAuthenticationAlgorithm;
	/**
	 * The constructor stores this array and the getter returns the same one, so a caller that
	 * changes it changes the message.
	 */
	private byte[] signature;
	private boolean userAuthenticatedByClient;

	ExecuteMonitorCommandMessage(ExecuteMonitorCommandMessageType type, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature, String monitorCommandText) {
		super(type);
		this.userID = userID;
		this.userAuthenticatedByClient = userAuthenticatedByClient;
		this.userAuthenticationAlgorithm = userAuthenticationAlgorithm;
		this.signature = signature;
		this.monitorCommandText = monitorCommandText;
	}

	public String getMonitorCommandText() {
		return monitorCommandText;
	}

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


//Local Variables:
//mode: java
//c-basic-offset: 4
//tab-width: 4
//End:

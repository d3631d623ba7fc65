package be.LORVAFEN.messages;

/**
 * Base of the typed monitor command messages. It holds the user and signature data every monitor
 * command carries; each subclass adds its command's parameters.
 */
public abstract class ExecuteCompiledMonitorCommandMessage extends ServerInputMessage {
	private String userID;
	private boolean userAuthenticatedByClient;
	private String userAuthenticationAlgorithm;
	private byte[] signature;

	/**
	 * Arguments are stored as given; the signature array is kept by reference.
	 */
	ExecuteCompiledMonitorCommandMessage(ExecuteCompiledMonitorCommandMessageType type, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(type);
		this.userID = userID;
		this.userAuthenticatedByClient = userAuthenticatedByClient;
		this.userAuthenticationAlgorithm = userAuthenticationAlgorithm;
		this.signature = signature;
	}

	/**
	 * The stored array itself is returned, so a caller's changes to it show in this message.
	 */
	public final byte[] getSignature() {
		return signature;
	}

	public final String getUserAuthenticationAlgorithm() {
		return userAuthenticationAlgorithm;
	}

	/**
	 * An empty id means no user is named, and no user check is made.
	 */
	public final String getUserID() {
		return userID;
	}

	public final boolean isUserAuthenticatedByClient() {
		return userAuthenticatedByClient;
	}
}

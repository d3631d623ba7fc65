package be.LORVAFEN.messages;

/**
 * The server's answer to a CommitRollbackMessage.
 */
public abstract class CommittedMessage extends ServerOutputMessage {
	/**
	 * True when the transaction was committed, false when it was rolled back.
	 */
	private boolean commit;

	/**
	 * Package-private; built by a CommittedMessageType subclass that passes itself as the type.
	 */
	CommittedMessage(CommittedMessageType messageType, boolean commit) {
		super(messageType);
		this.commit = commit;
	}

	public final boolean isCommit() {
		return commit;
	}
}

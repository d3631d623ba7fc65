/*
 * Base for messages carrying a commit-or-rollback flag and a transaction ID; both are set only by
 * the constructor, which also takes the subclass's message type.
 */
package be.LORVAFEN.messages;

public abstract class CommitRollbackMessage extends ServerInputMessage {

	CommitRollbackMessage(CommitRollbackMessageType messageType, boolean commit, long transactionID) {
		super(messageType);
		this.commit = commit;
		this.transactionID = transactionID;
	}

	public final boolean isCommit() {
		return commit;
	}

	public final long getTransactionID() {
		return transactionID;
	}

	private boolean commit;
	private long transactionID;

}

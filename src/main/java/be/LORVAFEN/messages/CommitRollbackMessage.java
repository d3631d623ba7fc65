package be.LORVAFEN.messages;

public abstract class CommitRollbackMessage extends ServerInputMessage {

	CommitRollbackMessage(CommitRollbackMessageType messageType, boolean commit, long TID) {
		super(messageType);
		this.commit = commit;
		transactionID = TID;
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

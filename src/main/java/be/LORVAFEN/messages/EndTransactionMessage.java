package be.LORVAFEN.messages;

public abstract class EndTransactionMessage extends ServerInputMessage {

	EndTransactionMessage(EndTransactionMessageType messageType, boolean commit, long TID) {
		super(messageType);
		this.commit = commit;
		transactionID = TID;
	}

	public final long getTransactionID() {
		return transactionID;
	}

	public final boolean isCommit() {
		return commit;
	}

	private boolean commit;
	private long transactionID;

}

/*
 * Base for messages that end a transaction, holding whether it commits and the transaction ID;
 * both are fixed at construction for subclasses to pass.
 */
package be.LORVAFEN.messages;

public abstract class EndTransactionMessage extends ServerInputMessage {

	EndTransactionMessage(EndTransactionMessageType messageType, boolean commit, long transactionID) {
		super(messageType);
		this.commit = commit;
		this.transactionID = transactionID;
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

package be.LORVAFEN.messages;

/**
 * This class is abstract: subclass this to implement a specific version of this message!
 */
public abstract class TransactionEndedMessage extends ServerOutputMessage {
	/**
	 * True when the transaction ended by commit, false otherwise.
	 */
	private boolean commit;
	
	TransactionEndedMessage(boolean commit, TransactionEndedMessageType type) {
		super(type);
		this.commit = commit;
	}

	public boolean isCommit() {
		return commit;
	}
}

package be.LORVAFEN.messages;

/**
 * This class is abstract: subclass this to implement a specific version of this message!
 */
public abstract class TransactionStartedMessage extends ServerOutputMessage {
	/**
	 * Always -1 for version 1.0 messages, which carry no identifier.
	 */
	private long transactionID;
	
	TransactionStartedMessage(TransactionStartedMessageType type, long transactionID) {
		super(type);
		this.transactionID = transactionID;
	}

	public final long getTransactionID() {
		return transactionID;
	}
}

package be.LORVAFEN.messages;

/**
 * Transaction started message instance for protocol version 1.1.
 * Package protected, construct with TransactionStartedMessageType.
 */
final class TransactionStartedMessageV1_1 extends TransactionStartedMessage {
	
	TransactionStartedMessageV1_1(TransactionStartedMessageTypeV1_1 type, long transactionID) {
		// Stores the identifier that write later sends as an 8-byte long.
		super(type, transactionID);
	}
}

package be.LORVAFEN.messages;

/**
 * Transaction ended message instance for protocol version 1.0.
 * Package protected, construct with TransactionEndedMessageType.
 */
final class TransactionEndedMessageV1_0 extends TransactionEndedMessage {
	
	/**
	 * Argument order is swapped relative to the superclass constructor.
	 */
	TransactionEndedMessageV1_0(TransactionEndedMessageTypeV1_0 type, boolean commit) {
		super(commit, type);
	}
}

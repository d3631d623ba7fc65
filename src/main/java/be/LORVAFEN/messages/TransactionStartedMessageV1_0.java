package be.LORVAFEN.messages;

/**
 * Transaction started message instance for protocol version 1.0.
 * Package protected, construct with TransactionStartedMessageType.
 */
final class TransactionStartedMessageV1_0 extends TransactionStartedMessage {
	
	TransactionStartedMessageV1_0(TransactionStartedMessageTypeV1_0 type) {
		// Fixed at -1 because version 1.0 transmits no identifier.
		super(type, -1);
	}
}

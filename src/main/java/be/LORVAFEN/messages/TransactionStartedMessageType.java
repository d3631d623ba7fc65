package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

/**
 * This class is abstract: subclass this to implement a specific version of this
 * message type!
 */
public abstract class TransactionStartedMessageType extends ServerOutputMessageType {

	/**
	 * Shared by all versions of this message type.
	 */
	public static final int MESSAGETYPEID = 531345901;
	
	TransactionStartedMessageType(Version version, Version minimumThatSupportsThisType) {
		super(MESSAGETYPEID, version, minimumThatSupportsThisType);
	}

	/**
	 * Uses -1 as the identifier, the same value version 1.0 messages always report.
	 */
	public final TransactionStartedMessage message() {
		return message(-1);
	}

	public abstract TransactionStartedMessage message(long transactionID);
}

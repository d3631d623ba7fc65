package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

/**
 * This class is abstract: subclass this to implement a specific version of this
 * message type!
 */
public abstract class TransactionEndedMessageType extends ServerOutputMessageType {

	/**
	 * Shared by every version of this message type; each version differs only in its version range
	 * and layout.
	 */
	public static final int MESSAGETYPEID = 26090989;
	
	TransactionEndedMessageType(Version version, Version minimumThatSupportsThisType) {
		super(MESSAGETYPEID, version, minimumThatSupportsThisType);
	}

	/**
	 * Each version builds its own concrete message class so that write can check the type.
	 */
	public abstract TransactionEndedMessage message(boolean commit);
}

package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

/**
 * The client's answer to a server hello that chose a signature: its client id and a signature over
 * that id (before 1.5) or over the server's challenge (from 1.5).
 */
public abstract class ClientAuthenticationMessageType extends ServerInputMessageType {
	/**
	 * The same id is used by every version of this message.
	 */
	public static final int MESSAGETYPEID = 404034958;

	ClientAuthenticationMessageType(Version version, Version minimumThatSupportsThisType) {
		super(MESSAGETYPEID, version, minimumThatSupportsThisType);
	}

	/**
	 * Builds a message in the subclass's version format.
	 */
	public abstract ClientAuthenticationMessage message(String clientID, byte[] signature);
}

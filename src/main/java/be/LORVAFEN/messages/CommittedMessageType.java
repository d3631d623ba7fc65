/*
 * Every subclass registers under this one type id through the constructor, and each subclass
 * builds its own answer through message(commit).
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class CommittedMessageType extends ServerOutputMessageType {
	public static final int MESSAGETYPEID = -1070394899;	// = 0xC03311ED

	CommittedMessageType(Version version, Version minimumThatSupportsThisType) {
		super(MESSAGETYPEID, version, minimumThatSupportsThisType);
	}

	public abstract CommittedMessage message(boolean commit);
}

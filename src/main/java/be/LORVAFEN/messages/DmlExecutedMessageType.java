package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.util.Version;

public abstract class DmlExecutedMessageType extends ServerOutputMessageType {
	/**
	 * Query and assignment results share this ID; the first byte of the body tells them apart.
	 */
	public static final int MESSAGETYPEID = -437517843;	// = 0xE5EC01ED

	DmlExecutedMessageType(Version version, Version minimumThatSupportsThisType) {
		super(MESSAGETYPEID, version, minimumThatSupportsThisType);
	}

	/**
	 * A null relation buffer gives an assignment result without a relation.
	 */
	public abstract ServerMessage getDmlExecutedMessage(RelationBuffer relationBuffer, Heading heading);
}

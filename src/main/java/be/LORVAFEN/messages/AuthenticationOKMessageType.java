/*
 * Gives every authentication-OK message version one shared type id, and leaves building the
 * message to each versioned subclass.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class AuthenticationOKMessageType extends ServerOutputMessageType {
	public static final int MESSAGETYPEID = 135352576;

	AuthenticationOKMessageType(Version version, Version minimumThatSupportsThisType) {
		super(MESSAGETYPEID, version, minimumThatSupportsThisType);
	}

	public abstract AuthenticationOKMessage message();
}

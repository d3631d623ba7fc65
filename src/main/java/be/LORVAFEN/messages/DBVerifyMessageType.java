/*
 * Every DBVerify type version registers under this one id as a monitor command message type.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class DBVerifyMessageType extends ExecuteCompiledMonitorCommandMessageType {
	public static final int MESSAGETYPEID = -614563337;	// = 0xDB5E81F7

	DBVerifyMessageType(Version version, Version minimumThatSupportsThisType) {
		super(DBVerifyMessageType.MESSAGETYPEID, version, minimumThatSupportsThisType);
	}
}

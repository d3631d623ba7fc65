/*
 * Every DumpDB type version registers under this one id as a monitor command message type.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class DumpDBMessageType extends ExecuteCompiledMonitorCommandMessageType {
	public static final int MESSAGETYPEID = 13665755;	// = 0xD085DB

	DumpDBMessageType(Version version, Version minimumThatSupportsThisType) {
		super(DumpDBMessageType.MESSAGETYPEID, version, minimumThatSupportsThisType);
	}
}

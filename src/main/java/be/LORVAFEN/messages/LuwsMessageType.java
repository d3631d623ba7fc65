/*
 * Abstract base for luws message formats; every version passes the same type ID up, with its own
 * version numbers.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class LuwsMessageType extends ExecuteCompiledMonitorCommandMessageType {
	
	public static final int MESSAGETYPEID = 4149;	// = 0x1035;

	LuwsMessageType(Version version, Version minimumThatSupportsThisType) {
		super(MESSAGETYPEID, version, minimumThatSupportsThisType);
	}
}

/*
 * Abstract base for memory message formats; every version passes the same type ID up, with its own
 * version numbers.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class MemoryMessageType extends ExecuteCompiledMonitorCommandMessageType {
	
	public static final int MESSAGETYPEID = 4075655;	// = 0x3e3087

	MemoryMessageType(Version version, Version minimumThatSupportsThisType) {
		super(MESSAGETYPEID, version, minimumThatSupportsThisType);
	}
}

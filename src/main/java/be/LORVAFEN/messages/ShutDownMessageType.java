/*
 * Fixes one message type identifier shared by every shutdown message type and leaves the version
 * numbers to concrete subclasses.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class ShutDownMessageType extends ExecuteCompiledMonitorCommandMessageType {
	public final static int MESSAGETYPEID = 1476513847;

	ShutDownMessageType(Version version, Version minimumThatSupportsThisType) {
		super(MESSAGETYPEID, version, minimumThatSupportsThisType);
	}
}

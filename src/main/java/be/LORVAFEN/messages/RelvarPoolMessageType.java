/*
 * Fixes one message type identifier shared by every relvar-pool message type and leaves the
 * version numbers to concrete subclasses.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class RelvarPoolMessageType extends ExecuteCompiledMonitorCommandMessageType {
	public final static int MESSAGETYPEID = -1911183279;

	RelvarPoolMessageType (Version version, Version minimumThatSupportsThisType) {
		super(MESSAGETYPEID, version, minimumThatSupportsThisType);
	}
}

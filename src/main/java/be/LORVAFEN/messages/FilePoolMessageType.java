/*
 * Every file pool type version registers under this one id as a monitor command message type.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class FilePoolMessageType extends ExecuteCompiledMonitorCommandMessageType {
	public static final int MESSAGETYPEID = -249671679;	// = 0xF11E5001

	FilePoolMessageType(Version version, Version minimumThatSupportsThisType) {
		super(FilePoolMessageType.MESSAGETYPEID, version, minimumThatSupportsThisType);
	}
}

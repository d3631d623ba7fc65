/*
 * Gives every backup message version one shared type id, passed with the version bounds to the
 * base type.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class BackupMessageType extends ExecuteCompiledMonitorCommandMessageType {
	public static final int MESSAGETYPEID = 12239625;	// = 0xBAC309

	BackupMessageType(Version version, Version minimumThatSupportsThisType) {
		super(BackupMessageType.MESSAGETYPEID, version, minimumThatSupportsThisType);
	}
}

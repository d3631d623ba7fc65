package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class BackupMessageType extends ExecuteCompiledMonitorCommandMessageType {
	public static final int MESSAGETYPEID = 12239625;	// = 0xBAC309

	BackupMessageType(Version firstVersion, Version lastVersion) {
		super(BackupMessageType.MESSAGETYPEID, firstVersion, lastVersion);
	}
}

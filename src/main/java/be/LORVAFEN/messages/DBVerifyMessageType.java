package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class DBVerifyMessageType extends ExecuteCompiledMonitorCommandMessageType {
	public static final int MESSAGETYPEID = -614563337;	// = 0xDB5E81F7

	DBVerifyMessageType(Version firstVersion, Version lastVersion) {
		super(DBVerifyMessageType.MESSAGETYPEID, firstVersion, lastVersion);
	}
}

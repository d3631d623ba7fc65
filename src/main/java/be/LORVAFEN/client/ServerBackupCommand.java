/*
 * A parameterless BACKUP monitor command, whose message type is the backup message type and whose
 * parameters are an empty BackupCommandParams object.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.BackupCommandParams;
import be.LORVAFEN.messages.BackupMessageType;
import be.LORVAFEN.messages.MessageParams;

public final class ServerBackupCommand extends ServerMonitorCommand {
	@Override
	public String getCommandParametersText() {
		return "";
	}

	@Override
	public int getCorrespondingMessageTypeID() {
		return BackupMessageType.MESSAGETYPEID;
	}

	@Override
	public String getFullCommandText() {
		return "BACKUP";
	}

	/**
	 * A new params object is built on each call; no instance state is kept.
	 */
	@Override
	public MessageParams getMessageParms() {
		return new BackupCommandParams();
	}
}

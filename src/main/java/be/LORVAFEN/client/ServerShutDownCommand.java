package be.LORVAFEN.client;

import be.LORVAFEN.messages.MessageParams;
import be.LORVAFEN.messages.ShutDownMessageType;
import be.LORVAFEN.messages.ShutDownParams;

/**
 * SHUTDOWN takes no parameters, so the full text is the keyword alone and the parameters text is
 * empty.
 */
public final class ServerShutDownCommand extends ServerMonitorCommand {
	@Override
	public String getCommandParametersText() {
		return "";
	}

	@Override
	public int getCorrespondingMessageTypeID() {
		return ShutDownMessageType.MESSAGETYPEID;
	}

	@Override
	public String getFullCommandText() {
		// The full text is written out rather than built from getCommandParametersText(), so no
		// space follows the keyword.
		return "SHUTDOWN";
	}

	@Override
	public MessageParams getMessageParms() {
		return new ShutDownParams();
	}
}

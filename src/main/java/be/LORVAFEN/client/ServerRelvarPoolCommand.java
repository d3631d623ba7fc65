package be.LORVAFEN.client;

import be.LORVAFEN.messages.MessageParams;
import be.LORVAFEN.messages.RelvarPoolMessageType;
import be.LORVAFEN.messages.RelvarPoolParams;

/**
 * RELVARPOOL takes no parameters, so the full text is the keyword alone and the parameters text is
 * empty.
 */
public final class ServerRelvarPoolCommand extends ServerMonitorCommand {
	@Override
	public String getCommandParametersText() {
		return "";
	}

	@Override
	public int getCorrespondingMessageTypeID() {
		return RelvarPoolMessageType.MESSAGETYPEID;
	}

	@Override
	public String getFullCommandText() {
		// The full text is written out rather than built from getCommandParametersText(), so no
		// space follows the keyword.
		return "RELVARPOOL";
	}

	@Override
	public MessageParams getMessageParms() {
		return new RelvarPoolParams();
	}
}

/*
 * Builds the command that asks for one relvar's statistics in two forms: the text "STATISTICS
 * RELVARNAME(r)", which getFullCommandText puts together from getCommandParametersText, and a
 * StatisticsParams message carrying the identifier and tagged with StatisticsMessageType's id.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.MessageParams;
import be.LORVAFEN.messages.StatisticsMessageType;
import be.LORVAFEN.messages.StatisticsParams;
import be.LORVAFEN.typeimplementations.NameIdentifier;

/**
 * STATISTICS refreshes the statistics of one relvar, named as RELVARNAME(r).
 */
public final class ServerStatisticsCommand extends ServerMonitorCommand {
	private final NameIdentifier relvarName;

	public ServerStatisticsCommand(NameIdentifier relvarName) {
		this.relvarName = relvarName;
	}

	@Override
	public String getCommandParametersText() {
		// The identifier goes into the text through its string conversion.
		return "RELVARNAME(" + relvarName + ')';
	}

	@Override
	public int getCorrespondingMessageTypeID() {
		return StatisticsMessageType.MESSAGETYPEID;
	}

	@Override
	public String getFullCommandText() {
		return "STATISTICS " + getCommandParametersText();
	}

	@Override
	public MessageParams getMessageParms() {
		return new StatisticsParams(relvarName);
	}
}

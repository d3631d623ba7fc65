/*
 * Describes a journal print request for one relvar and a time range, giving its command text,
 * message type and message parameters.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.MessageParams;
import be.LORVAFEN.messages.PrintJournalsMessageType;
import be.LORVAFEN.messages.PrintJournalsParams;
import be.LORVAFEN.util.ISOTimeStampFormat;

import java.util.Date;

/**
 * PRINTJOURNALS writes a text copy of the journals of the time range FROM(t) TO(t), timestamps as ISO text.
 */
public final class ServerPrintJournalsCommand extends ServerMonitorCommand {
	private final String relvarName;
	private final Date from;
	private final Date to;

	public ServerPrintJournalsCommand(String relvarName, Date from, Date to) {
		this.relvarName = relvarName;
		this.from = from;
		this.to = to;
	}

	@Override
	public String getCommandParametersText() {
		// The format instance is fetched and used while the lock on the ISOTimeStampFormat class
		// is held, so formatting here never overlaps other code that takes that lock.
		synchronized (ISOTimeStampFormat.class) {
			ISOTimeStampFormat f = ISOTimeStampFormat.getISOTimeStampFormatInstance();
			return "RELVARNAME(" + relvarName + ") FROM(" + f.format(from) + ") TO(" + f.format(to) + ')';
		}
	}

	@Override
	public int getCorrespondingMessageTypeID() {
		return PrintJournalsMessageType.MESSAGETYPEID;
	}

	@Override
	public String getFullCommandText() {
		return "PRINTJOURNALS " + getCommandParametersText();
	}

	@Override
	public MessageParams getMessageParms() {
		// The parameters carry the Date objects themselves, not their formatted text.
		return new PrintJournalsParams(relvarName, from, to);
	}
}

package be.LORVAFEN.client;

import be.LORVAFEN.messages.MessageParams;
import be.LORVAFEN.messages.SpaceCalcMessageType;
import be.LORVAFEN.messages.SpaceCalcParams;

import java.util.Arrays;
import java.util.List;

/**
 * SPACECALC asks how many pages a storage space of the given entry type needs for entryCount
 * entries of entrySize bytes on pages of pageSize bytes. gapCount is -1 unless the entry type is
 * HASHEDREC.
 */
public final class ServerSpaceCalcCommand extends ServerMonitorCommand {
	/** The entry types the server knows, in upper case. */
	public static final List ENTRYTYPEOPYIONS = Arrays.asList(new String[] {"HASHEDREC", "CLUSTEREDREC"});

	private final String entryType;
	private final int entrySize;
	private final long entryCount;
	private final int pageSize;
	private final int gapCount;

	public ServerSpaceCalcCommand(String entryType, int entrySize, long entryCount, int pageSize, int gapCount) {
		this.entryType = entryType;
		this.entrySize = entrySize;
		this.entryCount = entryCount;
		this.pageSize = pageSize;
		this.gapCount = gapCount;
	}

	/**
	 * For example "ENTRYTYPE(HASHEDREC)ENTRYSIZE(100)ENTRYCOUNT(1000)PAGESIZE(4096)GAPCOUNT(2)";
	 * GAPCOUNT is left out when it is -1.
	 */
	@Override
	public String getCommandParametersText() {
		// There is no separator or space between the parameters. Any negative gapCount, not only
		// -1, leaves GAPCOUNT out. Example: gapCount -5 gives text ending in "PAGESIZE(4096)".
		return "ENTRYTYPE(" + entryType + ')'
			+ "ENTRYSIZE(" + entrySize + ')'
			+ "ENTRYCOUNT(" + entryCount + ')'
			+ "PAGESIZE(" + pageSize + ')'
			+ (gapCount < 0 ? "" : "GAPCOUNT(" + gapCount + ')');
	}

	@Override
	public int getCorrespondingMessageTypeID() {
		return SpaceCalcMessageType.MESSAGETYPEID;
	}

	@Override
	public String getFullCommandText() {
		return "SPACECALC " + getCommandParametersText();
	}

	@Override
	public MessageParams getMessageParms() {
		// The params get gapCount unchanged, even a negative value that the text leaves out.
		return new SpaceCalcParams(entryType, entrySize, entryCount, pageSize, gapCount);
	}
}

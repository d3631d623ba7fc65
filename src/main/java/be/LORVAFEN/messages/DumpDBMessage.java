/*
 * Holds the file name and the brief-or-full option of a dump request next to the user and
 * signature data kept by its base class. Both values are stored as given, never replaced, and only
 * read through the final getters.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.FileNameIdentifier;

/**
 * Asks for a dump of the database file with the given name, brief or full.
 */
public abstract class DumpDBMessage extends ExecuteCompiledMonitorCommandMessage {
	private FileNameIdentifier fileName;
	private DumpFileOption dumpFileOption;

	DumpDBMessage(DumpDBMessageType type, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature, FileNameIdentifier fileName, DumpFileOption dumpFileOption) {
		super(type, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
		this.fileName = fileName;
		this.dumpFileOption = dumpFileOption;
	}

	public final FileNameIdentifier getFileName() {
		return fileName;
	}

	public final DumpFileOption getDumpFileOption() {
		return dumpFileOption;
	}
}

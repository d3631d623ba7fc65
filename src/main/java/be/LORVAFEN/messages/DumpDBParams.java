package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.FileNameIdentifier;

/**
 * Carries the name of the file to dump and the dump option.
 */
public class DumpDBParams extends MessageParams {
	private FileNameIdentifier fileName;
	private DumpFileOption dumpFileOption;

	/**
	 * Both are stored as given. DumpDBMessageTypeV1_0.message copies them into the message it
	 * builds.
	 */
	public DumpDBParams(FileNameIdentifier fileName, DumpFileOption dumpFileOption) {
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

/*
 * Abstract base for print-journals message formats, all of which pass the same type ID up with
 * each version.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class PrintJournalsMessageType extends ExecuteCompiledMonitorCommandMessageType {

	public static final int MESSAGETYPEID = 1746039079;	// = 0x68127127
	
	PrintJournalsMessageType(Version version, Version minimumThatSupportsThisType) {
		super(MESSAGETYPEID, version, minimumThatSupportsThisType);
	}
}

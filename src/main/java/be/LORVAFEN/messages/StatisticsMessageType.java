/*
 * Gives every statistics message version one shared type id, and passes each version's own and
 * minimum supporting versions through.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class StatisticsMessageType extends ExecuteCompiledMonitorCommandMessageType {
	public static final int MESSAGETYPEID = 1470567793;	// = 0x57A71571

	StatisticsMessageType(Version version, Version minimumThatSupportsThisType) {
		super(StatisticsMessageType.MESSAGETYPEID, version, minimumThatSupportsThisType);
	}
}

/*
 * Every type implementation type version registers under this one id as a monitor command message
 * type.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class GetTypeImplementationMessageType extends ExecuteCompiledMonitorCommandMessageType {
	public static final int MESSAGETYPEID = 1853299169;	// = 0x6E7719E1

	GetTypeImplementationMessageType(Version version, Version minimumThatSupportsThisType) {
		super(GetTypeImplementationMessageType.MESSAGETYPEID, version, minimumThatSupportsThisType);
	}
}

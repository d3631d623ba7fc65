/*
 * Every operator implementation type version registers under this one id as a monitor command
 * message type, with its own version and minimum version.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class GetOperatorImplementationMessageType extends ExecuteCompiledMonitorCommandMessageType {
	/** The id that client.ServerOperatorImplementationCommand names. */
	public static final int MESSAGETYPEID = 1578133785;	// = 0x5E106919

	GetOperatorImplementationMessageType(Version version, Version minimumThatSupportsThisType) {
		super(GetOperatorImplementationMessageType.MESSAGETYPEID, version, minimumThatSupportsThisType);
	}
}

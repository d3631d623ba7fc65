/*
 * Base for the wire forms of DML text messages; it fixes their shared type ID and leaves
 * subclasses to build the matching message from a command string.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class ExecuteDMLMessageType extends ServerInputMessageType {
	public static final int MESSAGETYPEID = 241094017;

	ExecuteDMLMessageType(Version version, Version minimumThatSupportsThisType) {
		super(ExecuteDMLMessageType.MESSAGETYPEID, version, minimumThatSupportsThisType);
	}

	public abstract ExecuteDMLMessage message(String dmlCommand);
}

// Local Variables:
// mode: java
// c-basic-offset: 4
// tab-width: 4
// End:

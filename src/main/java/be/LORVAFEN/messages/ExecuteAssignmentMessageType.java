/*
 * Base for the wire forms of assignment batch messages. It fixes the type ID they share and the
 * assignment-type codes that subclasses write as one byte per command. It also turns an assignment
 * command into a message through the abstract factory.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.client.ServerAssignmentCommand;
import be.LORVAFEN.client.ServerCommand;
import be.LORVAFEN.util.Version;

public abstract class ExecuteAssignmentMessageType extends ServerInputMessageType  implements ExecuteDMLMessageTypesV14  {
	public static final int MESSAGETYPEID = 241093205;
	public static final byte ASSIGNMENTTYPE_ADD = 1;
	public static final byte ASSIGNMENTTYPE_DELETE = 2;
	/**
	 * In the V1_0 wire form, commands with this code are the only ones that carry the extra
	 * changes string.
	 */
	public static final byte ASSIGNMENTTYPE_UPDATE = 3;
	public static final byte ASSIGNMENTTYPE_ASSERT = 5;
	public static final byte ASSIGNMENTTYPE_UNASSERT = 6;

	ExecuteAssignmentMessageType(Version version, Version minimumThatSupportsThisType) {
		super(ExecuteAssignmentMessageType.MESSAGETYPEID, version, minimumThatSupportsThisType);
	}

	public abstract ExecuteAssignmentMessage message(ServerCommandDataWrapper[] commandsData);

	/**
	 * The command must be an assignment command; its data wrappers are sent.
	 */
	public final ServerMessage message(ServerCommand command) {
		// Throws ClassCastException for any command that is not a ServerAssignmentCommand, since
		// the cast is not checked first.
		return message(((ServerAssignmentCommand) command).getCmdDataWrappers());
	}
}

// Local Variables:
// mode: java
// c-basic-offset: 4
// tab-width: 4
// End:

package be.LORVAFEN.messages;

import be.LORVAFEN.client.ServerSingleAssignmentCommand;
import be.LORVAFEN.client.Version;

/**
 * <p>This is a factory for the ExecuteAssignment message type, which can
 * be used to create ExecuteAssignment messages.</p>
 *
 */

public abstract class ExecuteAssignmentMessageType
    extends ServerInputMessageType
    implements ExecuteDMLMessageTypesV14 {
    /**
     * Type identifier for assignment execution messages.
     */
    public static final int MESSAGETYPEID = 241093205;

    ExecuteAssignmentMessageType(Version minVersion, Version maxVersion) {
	super(MESSAGETYPEID, minVersion, maxVersion);
    }

    /**
     * One command is sent as is, several are wrapped in a multiple assignment.
     */
    public abstract ExecuteAssignmentMessage
	message(ServerSingleAssignmentCommand[] assignmentCommands);
}

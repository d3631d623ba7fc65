package be.LORVAFEN.messages;

import be.LORVAFEN.client.ServerAssignmentCommand;

/**
 * <p>Represents the ExecuteAssignment message, which can be sent by
 * clients to the server to execute an assignment statement.</p>
 *
 */

public abstract class ExecuteAssignmentMessage extends ServerInputMessage {
    private ServerAssignmentCommand assignmentCommand;

    ExecuteAssignmentMessage(ExecuteAssignmentMessageType t,
			     ServerAssignmentCommand command) {
	super(t);
	// Holds either a single command or a multiple assignment command.
	this.assignmentCommand = command;
    }

    public final ServerAssignmentCommand getAssignmentCommand() {
	return assignmentCommand;
    }
}

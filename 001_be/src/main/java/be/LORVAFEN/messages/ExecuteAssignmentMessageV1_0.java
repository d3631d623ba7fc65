package be.LORVAFEN.messages;

import be.LORVAFEN.client.ServerAssignmentCommand;

/**
 * <p>Version 1.0 implementation of <code>ExecuteAssignmentMessage</code>.</p>
 *
 */
final class ExecuteAssignmentMessageV1_0 extends ExecuteAssignmentMessage {
    ExecuteAssignmentMessageV1_0(ExecuteAssignmentMessageTypeV1_0 executeAssignmentMessageType, ServerAssignmentCommand command) {
	// Stores the command as given.
	super(executeAssignmentMessageType, command);
    }
}

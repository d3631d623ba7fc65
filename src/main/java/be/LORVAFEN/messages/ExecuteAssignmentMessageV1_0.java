package be.LORVAFEN.messages;

/**
 * <p>Version 1.0 implementation of <code>ExecuteAssignmentMessage</code>.</p>
 *
 */
final class ExecuteAssignmentMessageV1_0 extends ExecuteAssignmentMessage {
    ExecuteAssignmentMessageV1_0(ExecuteAssignmentMessageTypeV1_0 executeAssignmentMessageType, ServerCommandDataWrapper[] commandsData) {
	// Stores the commands data as given.
	super(executeAssignmentMessageType, commandsData);
    }
}

/*
 * Base of every command that executes an assignment, so all of them report the same message type
 * code. The static factories rebuild commands from ServerCommandDataWrapper values, which are the
 * form subclasses emit through getCmdDataWrappers. Rebuilding chooses the subclass from the
 * wrapper's assignment type byte, and turns several wrappers into one multiple-assignment command.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.ExecuteAssignmentMessageType;
import be.LORVAFEN.messages.ServerCommandDataWrapper;

public abstract class ServerAssignmentCommand extends ServerCommand {
	/**
	 * Only UPDATE also carries the wrapper's changes text; the other four types use just the
	 * relvar name and the expression. Any other type byte raises IllegalArgumentException with the
	 * byte's decimal value.
	 */
	public static ServerAssignmentCommand reconstituteAssignmentCommand(ServerCommandDataWrapper cmdDataWrapper) {
		switch (cmdDataWrapper.getAssignmentType()) {
			case DmlAddCommand.ASSIGNMENTTYPE:
				return new ServerAddCommand(cmdDataWrapper.getTargetRelvarName(),cmdDataWrapper.getRelationalExpressionText());
			case DmlDeleteCommand.ASSIGNMENTTYPE:
				return new ServerDeleteCommand(cmdDataWrapper.getTargetRelvarName(),cmdDataWrapper.getRelationalExpressionText());
			case DmlUpdateCommand.ASSIGNMENTTYPE:
				return new ServerUpdateCommand(cmdDataWrapper.getTargetRelvarName(),cmdDataWrapper.getRelationalExpressionText(),cmdDataWrapper.getChanges());
			case DmlAssertCommand.ASSIGNMENTTYPE:
				return new ServerAssertCommand(cmdDataWrapper.getTargetRelvarName(),cmdDataWrapper.getRelationalExpressionText());
			case DmlUnassertCommand.ASSIGNMENTTYPE:
				return new ServerUnassertCommand(cmdDataWrapper.getTargetRelvarName(),cmdDataWrapper.getRelationalExpressionText());
			default:
				throw new IllegalArgumentException(Byte.toString(cmdDataWrapper.getAssignmentType()));
		}
	}

	/**
	 * With two or more wrappers, each one is rebuilt and the results are combined, in order, into
	 * a ServerMultipleAssignmentCommand. A single wrapper yields a plain command. An empty array
	 * fails with ArrayIndexOutOfBoundsException at index 0.
	 */
	public static ServerAssignmentCommand reconstituteAssignmentCommand(ServerCommandDataWrapper[] cmdDataWrappers) {
		if (cmdDataWrappers.length > 1) {
			ServerAssignmentCommand[] assignmentCommands = new ServerAssignmentCommand[cmdDataWrappers.length];
			for (int cnt=0; cnt<cmdDataWrappers.length; cnt++) assignmentCommands[cnt] = reconstituteAssignmentCommand(cmdDataWrappers[cnt]);
			return new ServerMultipleAssignmentCommand(assignmentCommands);
		}
		else return reconstituteAssignmentCommand(cmdDataWrappers[0]);
	}

	public abstract ServerCommandDataWrapper[] getCmdDataWrappers();

	/**
	 * This is final, so every assignment command, single or multiple, is sent as an
	 * execute-assignment message.
	 */
	@Override
	final int getTypeCode() {
		return ExecuteAssignmentMessageType.MESSAGETYPEID;
	}
}

/*
 * Combines several assignment commands into one: its text, its server command and its
 * after-execution step are each made by walking the same array in the same order and delegating to
 * every element.
 */
package be.LORVAFEN.client;

/**
 * Several assignments done as one multiple assignment, in the order given.
 */
public final class DmlMultipleAssignmentCommand extends DmlAssignmentCommand {
	/**
	 * Kept as passed, not copied, so an element replaced in the caller's array shows in later
	 * calls.
	 */
	private final DmlAssignmentCommand[] assignmentCommands;

	public DmlMultipleAssignmentCommand(DmlAssignmentCommand[] assignmentCommands) {
		this.assignmentCommands = assignmentCommands;
	}

	/**
	 * Each command's text wrapped as CMD(text), with no separator: "CMD(a)CMD(b)".
	 */
	@Override
	public String getCommand() {
		final StringBuilder command = new StringBuilder();
		for (DmlAssignmentCommand assignmentCommand : assignmentCommands) {
			command.append("CMD(").append(assignmentCommand.getCommand()).append(')');
		}
		return command.toString();
	}

	@Override
	public ServerCommand getServerCommand() {
		final ServerAssignmentCommand[] serverCommands = new ServerAssignmentCommand[assignmentCommands.length];
		for (int i = 0; i < assignmentCommands.length; i++) {
			serverCommands[i] = assignmentCommands[i].getServerAssignmentCommand();
		}
		return new ServerMultipleAssignmentCommand(serverCommands);
	}

	@Override
	void onExecuted() {
		// Each element runs its own after-execution step, just as it would after being executed
		// alone.
		for (DmlAssignmentCommand assignmentCommand : assignmentCommands) {
			assignmentCommand.onExecuted();
		}
	}

	@Override
	public String toString() {
		return getCommand();
	}
}

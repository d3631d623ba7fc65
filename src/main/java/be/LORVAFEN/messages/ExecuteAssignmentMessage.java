/*
 * Holds the batch of assignment command data carried by an assignment message; the array is stored
 * as given and the getter returns that same array.
 */
package be.LORVAFEN.messages;

public abstract class ExecuteAssignmentMessage extends ServerInputMessage {
	private ServerCommandDataWrapper[] commandsData;

	ExecuteAssignmentMessage(ExecuteAssignmentMessageType type, ServerCommandDataWrapper[] commandsData) {
		super(type);

		this.commandsData = commandsData;
	}

	public final ServerCommandDataWrapper[] getCommandsData() {
		return commandsData;
	}

}

// Local Variables:
// mode: java
// c-basic-offset: 4
// tab-width: 4
// End:

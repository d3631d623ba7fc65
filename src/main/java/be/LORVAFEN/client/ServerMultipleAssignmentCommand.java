package be.LORVAFEN.client;

import be.LORVAFEN.messages.ServerCommandDataWrapper;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Several single assignments held as one flat array in the order given. Nested multiple commands
 * are expanded into their single members.
 */
public final class ServerMultipleAssignmentCommand extends ServerAssignmentCommand {

    /** The individual assignment commands, in the order given. */
    private ServerSingleAssignmentCommand[] individualAssignmentCommands;

    /**
     * Takes the commands as arguments which are either single commands or multiple commands and
     * flattens them to a list of single commands.
     * @param individualAssignmentCommands 1+ Single or multiple assignment commands.
     * @throws NullPointerException if <code>individualAssignmentCommands</code> is <code>null</code>.
     */
    public ServerMultipleAssignmentCommand(ServerAssignmentCommand... individualAssignmentCommands) {
        LinkedList<ServerSingleAssignmentCommand> flattenedList = new LinkedList();

        // Any command that is not a single assignment is cast to a multiple one, so another kind
        // of ServerAssignmentCommand fails here with ClassCastException. A multiple command
        // already holds only single ones, so one level of expansion always yields a flat list.
        for (ServerAssignmentCommand command: individualAssignmentCommands) {
            if (!(command instanceof ServerSingleAssignmentCommand))
                for (ServerSingleAssignmentCommand single: ((ServerMultipleAssignmentCommand) command)
                        .getIndividualAssignmentCommands())
                    flattenedList.addLast(single);
            else
                flattenedList.addLast((ServerSingleAssignmentCommand) command);
        }
        this.individualAssignmentCommands = flattenedList.toArray(new ServerSingleAssignmentCommand[0]);
    }

    /**
     * Takes a collection of single assignment commands.
     * @param individualAssignmentCommands Single assignment commands.
     * @throws NullPointerException if <code>individualAssignmentCommands</code> is <code>null</code>.
     */
    public ServerMultipleAssignmentCommand(Collection<ServerSingleAssignmentCommand> individualAssignmentCommands) {
        this(individualAssignmentCommands.toArray(new ServerSingleAssignmentCommand[0]));
    }

    /**
     * The array is kept as given and is also returned by the getter, so changes to it by the
     * caller show up in this command.
     */
    public ServerMultipleAssignmentCommand(ServerSingleAssignmentCommand[] individualAssignmentCommands) {
        this.individualAssignmentCommands = individualAssignmentCommands;
    }

    @Override
    public String getCommandParametersText() {
        // Parameter text has no meaning for a group of commands. Use getFullCommandText, which
        // gives "CMD(a)CMD(b)" for two commands a and b.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getFullCommandText() {
        StringBuilder result = new StringBuilder(128 * individualAssignmentCommands.length);
        for (ServerSingleAssignmentCommand command: individualAssignmentCommands)
            result.append("CMD").append('(').append(command.getFullCommandText()).append(')');
        return result.toString();
    }

    public final ServerSingleAssignmentCommand[] getIndividualAssignmentCommands() {
        return individualAssignmentCommands;
    }

    @Override
    public ServerCommandDataWrapper[] getCmdDataWrappers() 
    {
	    // Exactly one wrapper per single command. Only the first wrapper each one returns is kept,
	    // so one that returns none fails with ArrayIndexOutOfBoundsException.
	    ServerCommandDataWrapper[] result = new ServerCommandDataWrapper[individualAssignmentCommands.length];
	    for (int i = 0; i < individualAssignmentCommands.length; i++) 
	    {
		    result[i] = individualAssignmentCommands[i].getCmdDataWrappers()[0];
	    }
	    return result;
    }
}

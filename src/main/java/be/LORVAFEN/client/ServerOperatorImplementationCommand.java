/*
 * Holds a GETOPERATORIMPLEMENTATION request, an operator name plus a list of argument type names,
 * and renders it as command text and as GetOperatorImplementationParams. The String constructor
 * converts its inputs to NameIdentifier values and delegates to the NameIdentifier constructor,
 * which turns them back into strings through NameIdentifier.getString and
 * NameIdentifierToStringTransformer. As a result, both constructors store strings in the form that
 * NameIdentifier gives back. The stored list is joined with commas for the parameter text, the
 * reverse of the comma split in ServerMonitorCommand.getCommandObjectFor.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.GetOperatorImplementationMessageType;
import be.LORVAFEN.messages.GetOperatorImplementationParams;
import be.LORVAFEN.messages.MessageParams;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NameIdentifierToStringTransformer;
import be.LORVAFEN.typeimplementations.StringToNameIdentifierTransformer;
import be.LORVAFEN.util.CollectionTransformer;

import java.util.Iterator;
import java.util.List;

public final class ServerOperatorImplementationCommand extends ServerMonitorCommand {


    /** This is the name argument to the GETOPERATORIMPLEMENTATION server command. */
    private String operatorInvocationName;

    /** These are the <code>List</code> of <code>String</code>s passed as parameter values for this command. */
    private List argumentTypeNames;

    public ServerOperatorImplementationCommand(String operatorInvocationName, List argumentTypeNames) {
        this(NameIdentifier.get(operatorInvocationName),
                new CollectionTransformer(
                        StringToNameIdentifierTransformer.getInstance()).transformToList(argumentTypeNames));
    }

    public ServerOperatorImplementationCommand(NameIdentifier operatorInvocationName, List argumentTypeNames) {
        this.operatorInvocationName = operatorInvocationName.getString();
        this.argumentTypeNames = new CollectionTransformer(
                NameIdentifierToStringTransformer.getInstance()).transformToList(argumentTypeNames);
    }

    public static final String ARGUMENTTYPENAMES = "ARGUMENTTYPENAMES";

    /**
     * Starts with an empty prefix and switches it to a comma after the first name, so ["A", "B"]
     * gives "A,B", one name gives no comma and an empty list gives "".
     */
    private String joinArgumentTypeNames() {
        StringBuilder result = new StringBuilder();
        String prefix = "";
        for (Iterator<String> iter = argumentTypeNames.iterator(); iter.hasNext(); ) {
            String argumentType = iter.next();
            result.append(prefix).append(argumentType);
            prefix = ",";
        }
        return result.toString();
    }

    @Override
    public String getCommandParametersText() {
        // Concatenates the two parts with no separator between them, for example
        // OPERATORINVOCATIONNAME(op)ARGUMENTTYPENAMES(A,B).
        return new StringBuilder().append("OPERATORINVOCATIONNAME").append('(').append(operatorInvocationName).append(')').
         append(ARGUMENTTYPENAMES).append('(').append(joinArgumentTypeNames()).append(')').
         toString();
    }

    @Override
    public int getCorrespondingMessageTypeID() {
        return GetOperatorImplementationMessageType.MESSAGETYPEID;
    }

    @Override
    public String getFullCommandText() {
        // The single space after the command name is where getCommandObjectFrom splits the text
        // back into name and parameters.
        return new StringBuilder().append("GETOPERATORIMPLEMENTATION").append(' ').
            append(getCommandParametersText()).toString();
    }

    /**
     * @return Returns the operatorInvocationName.
     */
    public final String getOperatorInvocationName() {
        return operatorInvocationName;
    }

	@Override
	public MessageParams getMessageParms() 
	{
		// The stored list object itself is handed to the params, not a copy of it.
		return new GetOperatorImplementationParams(operatorInvocationName, argumentTypeNames);
	}

}

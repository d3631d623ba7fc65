/*
 * Builds an UNASSERT of a relation expression from a target relvar: as the text "UNASSERT r,expr"
 * and as a single data wrapper of the UNASSERT assignment type.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.ServerCommandDataWrapper;

public final class ServerUnassertCommand extends ServerBasicAssignmentCommand {
	public ServerUnassertCommand(String targetRelvarName, String relationExpression) {
		super(targetRelvarName,relationExpression);
	}

	@Override
	public String getCommandParametersText() {
		return getTargetRelvarName()+','+getRelationExpressionText();
	}

	@Override
	public String getFullCommandText() {
		return "UNASSERT "+getCommandParametersText();
	}

	@Override
	public ServerCommandDataWrapper[] getCmdDataWrappers() {
		// The fourth argument, which UPDATE fills with its changes, is left empty here.
		return new ServerCommandDataWrapper[] {new ServerCommandDataWrapper(DmlUnassertCommand.ASSIGNMENTTYPE,getTargetRelvarName(),getRelationExpressionText(),"")};
	}
}

/*
 * Holds an ADD assignment on a target relvar and renders it two ways: as the text "ADD
 * name,expression" and as a single data wrapper tagged with the add assignment type.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.ServerCommandDataWrapper;

public final class ServerAddCommand extends ServerBasicAssignmentCommand {
	public ServerAddCommand(String targetRelvarName, String relationExpression) {
		super(targetRelvarName,relationExpression);
	}

	@Override
	public String getCommandParametersText() {
		// The name comes before the first comma, which is the same split that the ADD case of
		// ServerCommand.getCommandObjectFor parses back.
		return getTargetRelvarName()+','+getRelationExpressionText();
	}

	@Override
	public String getFullCommandText() {
		return "ADD "+getCommandParametersText();
	}

	@Override
	public ServerCommandDataWrapper[] getCmdDataWrappers() {
		// Exactly one wrapper is produced, and its last argument is empty;
		// reconstituteAssignmentCommand maps this tag back to a ServerAddCommand.
		return new ServerCommandDataWrapper[] {new ServerCommandDataWrapper(DmlAddCommand.ASSIGNMENTTYPE,getTargetRelvarName(),getRelationExpressionText(),"")};
	}
}

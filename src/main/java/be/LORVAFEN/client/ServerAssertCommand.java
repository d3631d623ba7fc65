/*
 * Holds an ASSERT assignment on a target relvar and renders it two ways: as the text "ASSERT
 * name,expression" and as a single data wrapper tagged with the assert assignment type.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.ServerCommandDataWrapper;

public final class ServerAssertCommand extends ServerBasicAssignmentCommand {
	public ServerAssertCommand(String targetRelvarName, String relationExpression) {
		super(targetRelvarName,relationExpression);
	}

	@Override
	public String getCommandParametersText() {
		// The comma separates the relvar name from the expression, matching the first-comma split
		// done by the ASSERT parser in ServerCommand.
		return getTargetRelvarName()+','+getRelationExpressionText();
	}

	@Override
	public String getFullCommandText() {
		return "ASSERT "+getCommandParametersText();
	}

	@Override
	public ServerCommandDataWrapper[] getCmdDataWrappers() {
		// A single wrapper is returned, and its last argument is empty; the assert tag is what
		// reconstituteAssignmentCommand switches on to rebuild a ServerAssertCommand.
		return new ServerCommandDataWrapper[] {new ServerCommandDataWrapper(DmlAssertCommand.ASSIGNMENTTYPE,getTargetRelvarName(),getRelationExpressionText(),"")};
	}
}

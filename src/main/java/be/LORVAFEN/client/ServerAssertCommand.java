package be.LORVAFEN.client;

import be.LORVAFEN.messages.ServerCommandDataWrapper;

public final class ServerAssertCommand extends ServerBasicAssignmentCommand {
	public ServerAssertCommand(String targetRelvarName, String relationExpression) {
		super(targetRelvarName,relationExpression);
	}

	@Override
	public String getCommandParametersText() {
		// The parameters text is the relvar name, a comma, then the expression, the form the
		// ASSERT parser splits at its first comma.
		return getTargetRelvarName()+','+getRelationExpressionText();
	}

	@Override
	public String getFullCommandText() {
		return "ASSERT "+getCommandParametersText();
	}

	@Override
	public ServerCommandDataWrapper[] getCmdDataWrappers() {
		// Type code 5 is the one reconstituteAssignmentCommand maps back to ServerAssertCommand,
		// so the two must stay in step.
		return new ServerCommandDataWrapper[] {new ServerCommandDataWrapper((byte) 5,getTargetRelvarName(),getRelationExpressionText(),"")};
	}
}

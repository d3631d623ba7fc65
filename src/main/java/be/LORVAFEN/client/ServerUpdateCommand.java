package be.LORVAFEN.client;

import be.LORVAFEN.messages.ServerCommandDataWrapper;

/**
 * Replaces, in the target relvar, the tuples given by a relational expression with copies whose
 * changed attributes take new values. The changes are written as A(expr)B(expr).
 */
public final class ServerUpdateCommand extends ServerSingleAssignmentCommand {
	private String deleteRelationExpressionText;
	private String changes;

	public ServerUpdateCommand(String targetRelvarName, String deleteRelationExpressionText, String changes) {
		super(targetRelvarName);
		this.deleteRelationExpressionText = deleteRelationExpressionText;
		this.changes = changes;
	}

	public final String getChanges() {
		return changes;
	}

	public final String getDeleteRelationExpressionText() {
		return deleteRelationExpressionText;
	}

	/**
	 * The relvar name, the selecting expression and the changes, separated by commas: the form the
	 * UPDATE parser splits again.
	 */
	@Override
	public String getCommandParametersText() {
		// The three parts are joined by single commas with no spaces.
		return getTargetRelvarName()+','+deleteRelationExpressionText+','+changes;
	}

	@Override
	public String getFullCommandText() {
		return "UPDATE "+getCommandParametersText();
	}

	@Override
	public ServerCommandDataWrapper[] getCmdDataWrappers() {
		// The wrapper carries the relvar name, the expression and the changes as separate fields,
		// not the comma-joined text.
		return new ServerCommandDataWrapper[] {new ServerCommandDataWrapper(DmlUpdateCommand.ASSIGNMENTTYPE,getTargetRelvarName(),deleteRelationExpressionText,changes)};
	}
}

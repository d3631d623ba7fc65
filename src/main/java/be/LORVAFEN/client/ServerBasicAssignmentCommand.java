/*
 * Adds the relation expression text to a single assignment's target relvar name; both values are
 * fixed when the object is built and never change.
 */
package be.LORVAFEN.client;

public abstract class ServerBasicAssignmentCommand extends ServerSingleAssignmentCommand {
	private String relationExpression;

	ServerBasicAssignmentCommand(String targetRelvarName, String relationExpression) {
		super(targetRelvarName);
		this.relationExpression=relationExpression;
	}

	public final String getRelationExpressionText() {
		return relationExpression;
	}
}

/*
 * Immutable holder for one assignment: a byte assignment type, the target relvar name, the
 * relational expression text and a changes string, each exposed through a getter.
 */
package be.LORVAFEN.messages;

public final class ServerCommandDataWrapper {
	private String changes;

	private String relationalExpressionText;

	private String targetRelvarName;

	private byte assignmentType;

	/**
	 * Stores every value as given; the assignment type byte is not checked, and its meaning is
	 * left to whoever reads it.
	 */
	public ServerCommandDataWrapper(byte assignmentType, String targetRelvarName, String relationalExpressionText, String changes) {
		this.assignmentType = assignmentType;
		this.targetRelvarName = targetRelvarName;
		this.relationalExpressionText = relationalExpressionText;
		this.changes = changes;
	}

	public final byte getAssignmentType() {
		return assignmentType;
	}

	public final String getChanges() {
		return changes;
	}

	public final String getRelationalExpressionText() {
		return relationalExpressionText;
	}

	public final String getTargetRelvarName() {
		return targetRelvarName;
	}
}

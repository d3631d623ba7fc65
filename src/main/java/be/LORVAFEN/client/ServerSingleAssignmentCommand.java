package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.NameIdentifier;

/**
 * An assignment to one target relvar, whose name is held here.
 */
public abstract class ServerSingleAssignmentCommand extends ServerAssignmentCommand {
	private String targetRelvarName;

	ServerSingleAssignmentCommand(String targetRelvarName) {
		this.targetRelvarName = targetRelvarName;
	}

	public final String getTargetRelvarName() {
		return targetRelvarName;
	}

	/**
	 * Only the String is kept. A NameIdentifier is looked up from it on every call.
	 */
	public final NameIdentifier getTargetRelvarIdentifier() {
		return NameIdentifier.get(targetRelvarName);
	}
}

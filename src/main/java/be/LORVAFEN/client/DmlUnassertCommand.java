/*
 * Builds an UNASSERT of one tuple from a relvar, as text and as a server command.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.client.jsba.DBObject;

public final class DmlUnassertCommand extends DmlSingleAssignmentCommand {
	public static final byte ASSIGNMENTTYPE = 6;

	private String cachedCommand;

	public DmlUnassertCommand(final String RELVAR, final DBObject DBO) {
		super(RELVAR, DBO);
	}

	@Override
	public String getCommand() {
		// Cached on the first call, whereas getServerCommand builds the relation text anew from
		// the object's state each time.
		if (cachedCommand == null)
			cachedCommand = new StringBuilder().append("UNASSERT ").append(getRelvarName()).append(",").append(getRelationText()).toString();
		return cachedCommand;
	}

	@Override
	public ServerCommand getServerCommand() {
		return new ServerUnassertCommand(getRelvarName(), getRelationText());
	}

	@Override
	public String toString() {
		return getCommand();
	}
}

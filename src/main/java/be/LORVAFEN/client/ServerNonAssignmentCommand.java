package be.LORVAFEN.client;

/**
 * A command that does not assign to a relvar. It is sent as the message type it names.
 */
public abstract class ServerNonAssignmentCommand extends ServerCommand {
	abstract int getCorrespondingMessageTypeID();

	/**
	 * Subclasses cannot override this, so the type code is always the message type ID.
	 */
	@Override
	final int getTypeCode() {
		return getCorrespondingMessageTypeID();
	}
}

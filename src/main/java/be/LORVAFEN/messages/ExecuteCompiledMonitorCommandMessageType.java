package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

/**
 * Base of the typed monitor command message types. Each command has its own type id, which its
 * ServerMonitorCommand reports as getCorrespondingMessageTypeID().
 */
public abstract class ExecuteCompiledMonitorCommandMessageType extends ServerInputMessageType {

	/**
	 * The subclass supplies the ID, one per command, unlike the fixed IDs of the DML types.
	 */
	ExecuteCompiledMonitorCommandMessageType(int messageTypeID, Version version, Version minimumThatSupportsThisType) {
		super(messageTypeID, version, minimumThatSupportsThisType);
	}

	/**
	 * Builds the message for a command's parameters; params must be the MessageParams subclass
	 * the command type expects.
	 */
	public abstract ExecuteCompiledMonitorCommandMessage message(MessageParams params, byte[] signature, String userAuthenticationAlgorithm, boolean userAuthenticatedByClient, String userID);
}

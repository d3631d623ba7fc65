package be.LORVAFEN.messages;

import be.LORVAFEN.client.Version;

/**
 * <p>This class is a factory for <code>ExecuteMonitorCommandMessage</code>
 * messages and forms a generic superclass for this messageType.</p>
 *
 */

public abstract class ExecuteMonitorCommandMessageType extends ServerInputMessageType {
    /**
     * Type identifier for monitor command messages.
     */
    public static final int MESSAGETYPEID = 241092620;

    ExecuteMonitorCommandMessageType(Version minVersion, Version maxVersion) {
	super(MESSAGETYPEID, minVersion, maxVersion);
    }

    /**
     * Parameter order differs from the constructor's, so arguments have to be matched by name.
     */
    public abstract ExecuteMonitorCommandMessage message(
			String monitorCommand,
			byte[] signature,
			String userAuthenticationAlgorithm,
			boolean userAuthenticatedByClient,
			String userID);
}

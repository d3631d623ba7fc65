package be.LORVAFEN.messages;

import be.LORVAFEN.client.Version;

/**
 * <p>This class is a factory for <code>ExecuteDMLMessage</code>
 * messages and forms a generic superclass for this messageType.</p>
 *
 */

public abstract class ExecuteDMLMessageType extends ServerInputMessageType {
    /**
     * Type identifier for DML execution messages.
     */
    public static final int MESSAGETYPEID = 241094017;

    ExecuteDMLMessageType(Version minVersion, Version maxVersion) {
	super(MESSAGETYPEID, minVersion, maxVersion);
    }

    /**
     * Builds a message that wraps the given DML text.
     */
    public abstract ExecuteDMLMessage message(String dmlCommand);
}

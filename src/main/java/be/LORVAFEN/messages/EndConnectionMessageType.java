package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

/**
 * <p>This class is a factory for <code>EndConnectionMessage</code>
 * messages and forms a generic superclass for this messageType.</p>
 *
 */

public abstract class EndConnectionMessageType extends ServerInputMessageType {
    /**
     * Type identifier shared by every version of the end-connection message.
     */
    public static final int MESSAGETYPEID = 238927923;

    EndConnectionMessageType(Version version,
			     Version minimumThatSupportsThisType) {
	super(MESSAGETYPEID, version, minimumThatSupportsThisType);
    }

    /**
     * Builds a new end-connection message for this type's version.
     */
    public abstract EndConnectionMessage message();
}

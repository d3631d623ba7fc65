package be.LORVAFEN.messages;

/**
 * <p>This is the root message class for all the subclasses
 * that realy send a <code>EndConnectionMessage</code>.
 * The only thing of importance is the message type, therefore
 * this class does not add any extra properties.</p>
 *
 */

public abstract class EndConnectionMessage extends ServerInputMessage {
    /**
     * Carries only its message type; the type alone signals that the connection ends.
     */
    EndConnectionMessage(EndConnectionMessageType t) {
	super(t);
    }
}

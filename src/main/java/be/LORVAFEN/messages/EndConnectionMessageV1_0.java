/*
 * Version 1.0 end-connection message with no fields of its own beyond its message type.
 */
package be.LORVAFEN.messages;

/**
 * <p>Version 1.0 Implementation of <code>EndConnectionMessage</code>.</p>
 *
 */

final class EndConnectionMessageV1_0 extends EndConnectionMessage {
    EndConnectionMessageV1_0(EndConnectionMessageTypeV1_0 endConnectionMessageType) {
	super(endConnectionMessageType);
    }
}

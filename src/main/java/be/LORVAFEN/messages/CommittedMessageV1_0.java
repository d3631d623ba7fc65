/*
 * Version 1.0 commit or rollback answer; the outcome flag is stored by the base class.
 */
package be.LORVAFEN.messages;

final class CommittedMessageV1_0 extends CommittedMessage {
	CommittedMessageV1_0(CommittedMessageTypeV1_0 messageType, boolean commit) {
		super(messageType, commit);
	}
}

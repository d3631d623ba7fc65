/*
 * Builds a version 1.0 commit or rollback request, passing -1 where version 1.1 passes a
 * transaction id.
 */
package be.LORVAFEN.messages;

final class CommitRollbackMessageV1_0 extends CommitRollbackMessage {
	CommitRollbackMessageV1_0(CommitRollbackMessageTypeV1_0 messageType, boolean commit) {
		super(messageType, commit, -1L);
	}
}

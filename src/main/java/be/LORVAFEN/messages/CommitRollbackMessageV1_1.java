/*
 * Builds a version 1.1 commit or rollback request, passing the caller's transaction id to the
 * shared base.
 */
package be.LORVAFEN.messages;

final class CommitRollbackMessageV1_1 extends CommitRollbackMessage {
	CommitRollbackMessageV1_1(CommitRollbackMessageTypeV1_1 messageType, boolean commit, long transactionID) {
		super(messageType, commit, transactionID);
	}
}

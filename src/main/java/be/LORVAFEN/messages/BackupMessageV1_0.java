/*
 * Version 1.0 backup request; its type is always the shared BackupMessageTypeV1_0 instance, fixed
 * by the constructor.
 */
package be.LORVAFEN.messages;

final class BackupMessageV1_0 extends BackupMessage {
	BackupMessageV1_0(String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(BackupMessageTypeV1_0.getInstance(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}
}

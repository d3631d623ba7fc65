/*
 * Version 1.0 file pool request, bound to FilePoolMessageTypeV1_0.getInstance() and carrying only
 * user and signature data.
 */
package be.LORVAFEN.messages;

final class FilePoolMessageV1_0 extends FilePoolMessage {
	FilePoolMessageV1_0(String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(FilePoolMessageTypeV1_0.getInstance(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}
}

/*
 * Concrete version 1.0 relvar-pool message; it adds no fields and always binds itself to the
 * RelvarPoolMessageTypeV1_0 instance.
 */
package be.LORVAFEN.messages;

final class RelvarPoolMessageV1_0 extends RelvarPoolMessage {
	RelvarPoolMessageV1_0 (String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(RelvarPoolMessageTypeV1_0.getInstance(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}
}

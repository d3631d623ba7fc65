/*
 * Concrete version 1.0 shutdown message; it adds no fields and always binds itself to the
 * ShutDownMessageTypeV1_0 instance.
 */
package be.LORVAFEN.messages;

final class ShutDownMessageV1_0 extends ShutDownMessage {
	ShutDownMessageV1_0(String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(ShutDownMessageTypeV1_0.getInstance(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}

}

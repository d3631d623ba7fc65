/*
 * Luws message of message version 1.0, bound to the one shared V1_0 type that reads and writes it.
 */
package be.LORVAFEN.messages;

final class LuwsMessageV1_0 extends LuwsMessage {

	LuwsMessageV1_0(String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(LuwsMessageTypeV1_0.getInstance(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm,  signature);
	}

}

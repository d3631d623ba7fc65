/*
 * Kill-connection message of message version 1.0; each instance is bound to the one shared V1_0
 * type, which reads and writes it.
 */
package be.LORVAFEN.messages;

final class KillConnectionMessageV1_0 extends KillConnectionMessage {

	KillConnectionMessageV1_0(String connectionID, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(connectionID, KillConnectionMessageTypeV1_0.getInstance(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm,  signature);
	}

}

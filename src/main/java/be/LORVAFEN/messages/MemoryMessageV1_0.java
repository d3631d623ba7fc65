/*
 * Memory message of message version 1.0, bound to the one shared V1_0 type that reads and writes
 * it.
 */
package be.LORVAFEN.messages;

final class MemoryMessageV1_0 extends MemoryMessage {

	MemoryMessageV1_0(String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(MemoryMessageTypeV1_0.getInstance(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm,  signature);
	}

}

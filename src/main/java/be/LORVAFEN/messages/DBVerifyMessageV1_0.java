/*
 * Version 1.0 DBVerify request that always binds to the single DBVerifyMessageTypeV1_0 instance,
 * so callers pass only the field values.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.NameIdentifier;

final class DBVerifyMessageV1_0 extends DBVerifyMessage {
	DBVerifyMessageV1_0(String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature, NameIdentifier relvarName) {
		super(DBVerifyMessageTypeV1_0.getInstance(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, relvarName);
	}
}

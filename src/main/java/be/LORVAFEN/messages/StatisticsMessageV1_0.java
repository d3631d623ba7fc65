/*
 * A concrete version 1.0 statistics message whose constructor always passes the V1_0 type
 * singleton.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.NameIdentifier;

final class StatisticsMessageV1_0 extends StatisticsMessage {
	StatisticsMessageV1_0(String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature, NameIdentifier relvarName) {
		super(StatisticsMessageTypeV1_0.getInstance(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, relvarName);
	}
}

/*
 * A hot restart request always bound to the single V1_0 wire form instance, carrying the given
 * credentials and nothing else.
 */
package be.LORVAFEN.messages;

final class HotRestartMessageV1_0 extends HotRestartMessage {
		HotRestartMessageV1_0(String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
			super(HotRestartMessageTypeV1_0.getInstance(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
		}
}

//Local Variables:
//mode: java
//c-basic-offset: 4
//tab-width: 4
//End:

/*
 * A type implementation request bound to the single V1_0 wire form; its constructor takes the type
 * name first but passes it to the base class last.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.NameIdentifier;

final class GetTypeImplementationMessageV1_0 extends GetTypeImplementationMessage {
	public GetTypeImplementationMessageV1_0(NameIdentifier typeName, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(GetTypeImplementationMessageTypeV1_0.getInstance(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, typeName);
	}
}

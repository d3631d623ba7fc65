/*
 * Version 1.0 operator implementation request; it takes the operator name and the type names
 * first, reorders them for its base class, and binds to
 * GetOperatorImplementationMessageTypeV1_0.getInstance().
 */
package be.LORVAFEN.messages;

import java.util.List;

final class GetOperatorImplementationMessageV1_0 extends GetOperatorImplementationMessage {
	GetOperatorImplementationMessageV1_0(String operatorInvocationName, List argumentTypeNames, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(GetOperatorImplementationMessageTypeV1_0.getInstance(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, operatorInvocationName, argumentTypeNames);
	}
}

/*
 * Holds the type name of a type implementation request next to the user and signature data kept by
 * its base class. The name is stored as given and only read afterwards through the final getter.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.NameIdentifier;

/**
 * Asks for the implementation of the named type.
 */
public abstract class GetTypeImplementationMessage extends ExecuteCompiledMonitorCommandMessage {
	private NameIdentifier typeName;

	GetTypeImplementationMessage(GetTypeImplementationMessageType type, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature, NameIdentifier typeName) {
		super(type, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
		this.typeName = typeName;
	}

	public final NameIdentifier getTypeName() {
		return typeName;
	}
}

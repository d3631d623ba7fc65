package be.LORVAFEN.messages;

/**
 * Start transaction message instance for protocol version 1.0.
 * Package protected, construct with StartTransactionMessageTypeV1_0.
 */
final class StartTransactionMessageV1_0 extends StartTransactionMessage {
	
	/**
	 * Version 1.0 carries no transaction flags, so read-only, auto-commit and DDL capture are
	 * always false.
	 */
	StartTransactionMessageV1_0(StartTransactionMessageTypeV1_0 type,
			String userID, boolean userAuthenticatedByClient,
			String userAuthenticationAlgorithm, byte[] signature) {
		super(type, userID, userAuthenticatedByClient,
				userAuthenticationAlgorithm, signature, false, false, false);
	}

}

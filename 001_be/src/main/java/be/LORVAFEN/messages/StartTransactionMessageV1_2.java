package be.LORVAFEN.messages;

/**
 * Start transaction message instance for protocol version 1.2.
 * Package protected, construct with StartTransactionMessageTypeV1_2.
 */
final class StartTransactionMessageV1_2 extends StartTransactionMessage {

	/**
	 * The only version shown that passes a caller-supplied DDL capture flag to the superclass.
	 */
	StartTransactionMessageV1_2(StartTransactionMessageTypeV1_2 type,
			String userID, boolean userAuthenticatedByClient,
			String userAuthenticationAlgorithm, byte[] signature,
			boolean readOnlyTransaction, boolean autoCommit, boolean captureDDL) {
		super(type, userID, userAuthenticatedByClient,
				userAuthenticationAlgorithm, signature, readOnlyTransaction,
				autoCommit, captureDDL);
	}
}

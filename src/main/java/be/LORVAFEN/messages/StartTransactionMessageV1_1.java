/*
 * Holds a start transaction request in the 1.1 form, where DDL capture is always false and
 * snapshot isolation always OFF, since that format carries neither setting.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.SnapShotIsolationMode;

/**
 * Start transaction message instance for protocol version 1.1.
 * Package protected, construct with StartTransactionMessageTypeV1_1.
 */
final class StartTransactionMessageV1_1 extends StartTransactionMessage {

	StartTransactionMessageV1_1(StartTransactionMessageTypeV1_1 type,
			String userID, boolean userAuthenticatedByClient,
			String userAuthenticationAlgorithm, byte[] signature,
			boolean readOnlyTransaction, boolean autoCommit) {
		super(type, userID, userAuthenticatedByClient,
				userAuthenticationAlgorithm, signature, readOnlyTransaction,
				autoCommit, false, SnapShotIsolationMode.OFF);
	}
}

/*
 * Passes every field, the snapshot mode included, to StartTransactionMessage unchanged. That
 * constructor still stores OFF as the mode unless readOnlyTransaction is true. Only the V1_3 type
 * is accepted.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.SnapShotIsolationMode;

final class StartTransactionMessageV1_3 extends StartTransactionMessage {

  StartTransactionMessageV1_3(StartTransactionMessageTypeV1_3 msgType, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature, boolean readOnlyTransaction, boolean autoCommit, boolean captureDDL, SnapShotIsolationMode snapShotIsolationMode) {
    super(msgType, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, readOnlyTransaction, autoCommit, captureDDL, snapShotIsolationMode);
  }
}

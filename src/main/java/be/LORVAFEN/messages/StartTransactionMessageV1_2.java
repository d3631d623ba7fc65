/*
 * Passes read-only, auto-commit and DDL capture through but always fixes the snapshot mode to OFF.
 * Only a StartTransactionMessageTypeV1_2 is accepted as its type.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.SnapShotIsolationMode;

final class StartTransactionMessageV1_2 extends StartTransactionMessage {

  StartTransactionMessageV1_2(StartTransactionMessageTypeV1_2 msgType, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature, boolean readOnlyTransaction, boolean autoCommit, boolean captureDDL) {
    super(msgType, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, readOnlyTransaction, autoCommit, captureDDL, SnapShotIsolationMode.OFF);
  }
}

/*
 * Fixes read-only, auto-commit and DDL capture to false and the snapshot mode to OFF. This matches
 * the V1_0 stream, which holds only the user and signature data.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.SnapShotIsolationMode;

final class StartTransactionMessageV1_0 extends StartTransactionMessage {

  StartTransactionMessageV1_0(StartTransactionMessageTypeV1_0 msgType, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
    super(msgType, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature, false, false, false, SnapShotIsolationMode.OFF);
  }
}

/*
 * Binds space-calculation messages to the SpaceCalcMessageTypeV1_0 singleton, so that type's write
 * accepts them. Every other value goes to SpaceCalcMessage unchanged, in the order its constructor
 * takes them.
 */
package be.LORVAFEN.messages;

final class SpaceCalcMessageV1_0 extends SpaceCalcMessage {

  SpaceCalcMessageV1_0(String userID,
                                         boolean userAuthenticatedByClient,
                                         String userAuthenticationAlgorithm,
                                         byte[] signature,
                                         String entryTypeText,
                                         int entrySize,
                                         long entryCount,
                                         int pageSize,
                                         int gapCount) {
    super(SpaceCalcMessageTypeV1_0.getInstance(), userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature,  entryTypeText,  entrySize, entryCount, pageSize, gapCount);
  }
}

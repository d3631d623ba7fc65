/*
 * The version 1.0 sub-transaction start message; it adds no fields to its base class.
 */
package be.LORVAFEN.messages;

final class StartSubTransactionMessageV1_0 extends StartSubTransactionMessage {

  StartSubTransactionMessageV1_0(StartSubTransactionMessageTypeV1_0 msgType, boolean readOnlyTransaction, boolean autoCommit) {
    super(msgType, readOnlyTransaction, autoCommit);
  }
}

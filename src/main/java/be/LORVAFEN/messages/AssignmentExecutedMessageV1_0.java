package be.LORVAFEN.messages;

/**
 * An assignment result, which carries no relation, in the version 1.0 DML-executed message type.
 */
final class AssignmentExecutedMessageV1_0 extends DmlExecutedMessage {
  /**
   * Passes null for both payload values, since an assignment yields no relation.
   */
  AssignmentExecutedMessageV1_0 (DmlExecutedMessageTypeV1_0 type) {
    super(type, null, null);
  }
}

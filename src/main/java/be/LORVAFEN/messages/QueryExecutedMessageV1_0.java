/*
 * Wraps a relation buffer and its heading in a DML-executed message tagged with the
 * DmlExecutedMessageTypeV1_0 singleton.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.RelationBuffer;

final class QueryExecutedMessageV1_0 extends DmlExecutedMessage {
  QueryExecutedMessageV1_0 (RelationBuffer v, Heading h) {
    super(DmlExecutedMessageTypeV1_0.getInstance(), v, h);
  }
}

/*
 * Provides the two relvars with an empty heading as shared constants, each computing its tuples
 * from one fixed relation buffer. Both carry a single key over the empty attribute set, and each
 * passes its own key error code, 272 for TABLE_DEE and 270 for TABLE_DUM.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

/**
 * The relvars of no attributes: TABLE_DEE (one tuple) and TABLE_DUM (no tuple).
 */
final class NullaryRelvar extends ComputedRelationVariable
{
  static final NullaryRelvar TABLE_DEE =
    new NullaryRelvar("TABLE_DEE","SysRelvarTableDee.Predicate",272L,DbmsRelationImplementation.TABLE_DEE);

  static final NullaryRelvar TABLE_DUM =
    new NullaryRelvar("TABLE_DUM","SysRelvarTableDum.Predicate",270L,DbmsRelationImplementation.TABLE_DUM);

  /**
   * The fixed relation value returned at every computation.
   */
  private final RelationBuffer value;

  private NullaryRelvar(String name, String predicateKey, long keyErrorCode, RelationBuffer value)
  {
    // The key over no attributes allows at most one tuple.
    super(NameIdentifier.get(name),Messages.getString(predicateKey),new Heading(new TreeMap(),false),new ErrorKeyDef[] { new ErrorKeyDef(new HashSet(),keyErrorCode) });
    this.value = value;
  }

  /**
   * The transaction is not read, so every call gives the same tuple set of the fixed buffer.
   */
  @Override
  Set computeTuples(Transaction ec) { return value.getTupleBufferSet(); }
}

package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

/**
 * The TABLE_DEE relvar: no attributes, one tuple.
 */
final class TableDeeRelvar extends ComputedRelationVariable
{
  private static TableDeeRelvar TABLE_DEE_INSTANCE =
    new TableDeeRelvar();

  static TableDeeRelvar getTableDeeRelvar()
  {
    return TABLE_DEE_INSTANCE;
  }

  private TableDeeRelvar()
  {
    // The key over no attributes allows at most one tuple and carries code 272.
    super(NameIdentifier.get("TABLE_DEE"),Messages.getString("SysRelvarTableDee.Predicate"),new Heading(new TreeMap(),false),new ErrorKeyDef[] { new ErrorKeyDef(new HashSet(),272L) });
  }

  @Override
  Set computeTuples(Transaction ec) { return DbmsRelationImplementation.TABLE_DEE.getTupleBufferSet(); }
}

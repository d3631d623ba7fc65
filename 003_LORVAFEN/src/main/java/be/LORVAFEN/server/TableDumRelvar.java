package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

/**
 * The TABLE_DUM relvar: no attributes, no tuple.
 */
final class TableDumRelvar extends ComputedRelationVariable
{
  private static TableDumRelvar TABLE_DUM_INSTANCE =
    new TableDumRelvar();

  static TableDumRelvar getTableDumRelvar()
  {
    return TABLE_DUM_INSTANCE;
  }

  private TableDumRelvar()
  {
    // The key over no attributes allows at most one tuple and carries code 270.
    super(NameIdentifier.get("TABLE_DUM"),Messages.getString("SysRelvarTableDum.Predicate"),new Heading(new TreeMap(),false),new ErrorKeyDef[] { new ErrorKeyDef(new HashSet(),270L) });
  }

  @Override
  Set computeTuples(Transaction ec) { return DbmsRelationImplementation.TABLE_DUM.getTupleBufferSet(); }
}

package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;

/**
 * Action class for (re)building a tuple index on a record type of a relvar
 * 
 */
final class AddTupleIndexAction extends Action {
  /**
   * Name of the relvar on which the index is built
   */
  private TypedValue relvarName;

  /**
   * Name of the record type on which the index is built
   */
  private TypedValue recordTypeName;

  /**
   * Name of the index to be added
   */
  private TypedValue indexName;

  /**
   * Constructor
   * 
   * @param record Tuple containing the relvar name, the record type name and the index 
   * name
   */
  AddTupleIndexAction(final Tuple2 record) {
    
    // Extracting the relvar name from the input
    relvarName = record.getAttributeValue("RELVARNAME");

    // Extracting the record type name from the input
    recordTypeName = record.getAttributeValue("RECORDTYPENAME");

    // Extracting index name from the input
    indexName = record.getAttributeValue("INDEXNAME");
  }

  @Override
  void combineWith(final Action action, final ActionContext ctx) {
    // nothing to combine

  }

  /**
   * @return index name
   */
  String getIndexName() {
    return indexName.getStringValue();
  }

  /**
   * @return name of the record type on which the index is to be built
   */
  String getRecordTypeName() {
    return recordTypeName.getStringValue();
  }

  /**
   * @return name of the relvar on which an index is to be built
   */
  String getRelvarName() {
    return relvarName.getStringValue();
  }

  /**
   * Any existing index of the same name is dropped first, so the rebuild never leaves stale
   * entries from an earlier definition.
   */
  @Override
  void execute(final ActionContext ctx) {
    
    // Retrieving the index space and dropping the existing index
    IndexSpace space = ctx.findIndexSpace(relvarName);
    // A relvar without an index space has nothing to drop; the later openIndexSpace call still has
    // to succeed or execution fails.
    if (space != null) {
      Index index = space.getIndex(indexName.getStringValue());
      if (index != null) {
      	index.drop(ctx);
      }
    }
    
    // Looking up the id of the targeted record type
    IntersectableHashMap t = new IntersectableHashMap();
    t.put("RELVARNAME", relvarName);
    t.put("RECORDTYPENAME", recordTypeName);
      // Extracting the RECORDTYPEID from the record type
      Relation m = (Relation) ServerEngine.recordTypeQuery.evaluate(ctx, t, null);
      // Assumes the record type query yields at least one tuple; an unknown relvar or record type
      // name makes next() throw NoSuchElementException.
      Tuple2 free = (Tuple2) m.iterator().next(); // first tuple
      ScalarValueBuffer w = (ScalarValueBuffer) free.getAttributeValue("RECORDTYPEID").getValueBuffer();
    long typeId = DbmsLongImplementation.getJavaLong(w);
    
    // Rebuilding the index from all records of the record type
    IndexSpace l;
    // Both lookup failures are wrapped the same way, so callers see a single ExecutionException
    // type.
    try {
      l = (IndexSpace) ctx.openIndexSpace(relvarName);
    } catch (IndexSpaceNotFoundException e) {
      throw new ExecutionException(e);
    } catch (IndexSpaceException e) {
      throw new ExecutionException(e);
    }
    RecordType recType = l.getRecordType(typeId);
    IndexBuilder ib = recType.getHistory();
    // Storage is emptied before re-adding, so every current record of the type is indexed exactly
    // once by its tuple key.
    ib.getStorage().clear(ctx);
    for (Record record : (Iterable<Record>) recType.collectRecords(ctx)) {
      ib.add(ctx, record.getTuple().getKey(), record);
    }
  }

  /**
   * Nothing is undone here; the drop and rebuild happen through the context.
   */
  @Override
  void rollback(final ActionContext ctx) {
    //nothing to roll back
  }

}

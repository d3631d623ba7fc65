/*
 * Builds a newly declared index over the records of an existing record type. The constructor
 * copies the relvar name, record type name, index name, file name and storage space id out of a
 * catalog tuple. The preference regulators read them through the getters and compare them with
 * equals or ==. execute does nothing. complete looks up the record type id in the record type
 * catalog, finds the segment and the named index, and inserts each record of the segment into that
 * index.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;

final class AddIndexAction extends Action
{
    private Value relvarName;
    private Value recordTypeName;
    private String indexName;
    private Value fileName;
    private int storageSpaceId;

    AddIndexAction(Tuple2 tuple)
    {
        relvarName = tuple.attributeValue("RELVARNAME");
        recordTypeName = tuple.attributeValue("RECORDTYPENAME");
        // The index name is turned into a Java string once, here, while the relvar and record type
        // names stay as Values and are rendered in escaped external form each time their getters
        // are called.
        indexName = DbmsNameImplementation.getJavaString((ScalarValueBuffer)tuple.attributeValue("INDEXNAME").getValue());
        fileName = tuple.attributeValue("FILENAME");
        storageSpaceId = DbmsIntImplementation.getJavaInt((ScalarValueBuffer)tuple.attributeValue("STORAGESPACEID").getValue());
    }

    Value getFileName()
    {
        return fileName;
    }

    String getIndexName()
    {
        return indexName;
    }

    String getRecordTypeName()
    {
        return recordTypeName.getEscapedExternalRepresentation();
    }

    String getRelvarName()
    {
        return relvarName.getEscapedExternalRepresentation();
    }

    int getStorageSpaceID()
    {
        return storageSpaceId;
    }

    @Override
    void complete(ActionContext context)
    {
        IndexSpace relvar;
        IntersectableHashMap values = new IntersectableHashMap();

        values.put("RELVARNAME", relvarName);
        values.put("RECORDTYPENAME", recordTypeName);
        // The catalog is restricted by relvar name and record type name, and the RECORDTYPEID of
        // the first tuple it returns is used.
        Value recordTypeIdValue = ((Tuple2)((Relation)ServerEngine.recordTypeCatalog.evaluate(context,
                                                  values, null)).iterator().next()).attributeValue("RECORDTYPEID");
        long recordTypeId = DbmsLongImplementation.getJavaLong((ScalarValueBuffer)recordTypeIdValue.getValue());

        try {
            // Both lookup failures are rethrown as ExecutionException, so callers see one
            // exception type.
            relvar = (IndexSpace)context.getIndexSpace(relvarName);
        } catch (IndexSpaceNotFoundException e) {
            throw new ExecutionException(e);
        } catch(IndexSpaceException e) {
            throw new ExecutionException(e);
        }
        RecordType segment = relvar.requireSegment(recordTypeId);
        Index index = segment.findAccessMethod(indexName);
        // If the name resolves to the segment's history or primary access, complete returns
        // without inserting anything.
        if (index == segment.getHistory() || index == segment.getPrimaryAccess())
            return;

        // The index manager is enlisted in the context before any tuple is inserted.
        index.getIndexManager().enlist(context);
        java.util.Iterator iterator = segment.collectRecords(context).iterator();
        while (iterator.hasNext())
        {
            Record record = (Record)iterator.next();
            // The context is cast to TransactionContext for insertTuple, so complete needs a
            // context of that type.
            index.insertTuple((TransactionContext)context, record);
        }
    }

    @Override
    void execute(ActionContext context)
    {
    }

    @Override
    void notifyDependency(Action action, ActionContext context)
    {
        // Being notified of a DeleteIndexAction throws UnsupportedOperationException; any other
        // action is ignored.
        if (action instanceof DeleteIndexAction)
            throw new java.lang.UnsupportedOperationException();
    }
}

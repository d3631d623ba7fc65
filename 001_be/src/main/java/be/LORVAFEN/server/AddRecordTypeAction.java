package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.EqualKeyUnequalValuesException;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Creates a record type segment and loads the given tuples. execute resolves the segment and
 * defaults for new attributes; complete does the inserts.
 */
final class AddRecordTypeAction extends Action
{
    private Value relvarName;
    private Value recordTypeName;
    private Value fileName;
    private int storageSpaceId;
    /**
     * Set when an AddTupleIndexAction replaces this action. It is passed to addTuple and also
     * enlists the history's index manager.
     */
    private boolean rebuildRequired = false;
    private IntersectableHashMap attributeExpressions;
    private Relation tuples;
    private RecordType recordRelvar;
    private IndexSpace relvar;

    AddRecordTypeAction(Tuple2 tuple, Relation relation)
    {
        relvarName = tuple.attributeValue("RELVARNAME");
        recordTypeName = tuple.attributeValue("RECORDTYPENAME");
        fileName = tuple.attributeValue("FILENAME");
        storageSpaceId = DbmsIntImplementation.getJavaInt((ScalarValueBuffer)tuple.attributeValue("STORAGESPACEID").getValue());
        tuples = relation;
    }

    Value getFileName()
    {
        return fileName;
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
        java.util.Iterator iterator = tuples.iterator();
        IntersectableMap altValues;
        Tuple2 record2;

        while (iterator.hasNext())
        {
            Tuple2 record = (Tuple2)iterator.next();

            // With no new attributes, tuples are stored unchanged. Otherwise the defaults are
            // merged into each tuple.
            if (this.attributeExpressions.size() == 0)
                recordRelvar.addTuple(record, context, rebuildRequired);
            else
            {
                try {
                    // A key present in both the tuple and the defaults with different values
                    // aborts with error 418.
                    altValues = record.getValues().union(this.attributeExpressions);

                } catch (EqualKeyUnequalValuesException e) {
                    throw new DbmsRuntimeException(418L, new Object[]{ e.getKey(), e.getValue(), e.getOtherValue()});
                }
                // The merged tuple keeps the cached key of the original.
                record2 = new Tuple2(altValues, relvar.getKeyIndex(), record.getCachedKey());
                recordRelvar.addTuple(record2, context, rebuildRequired);
            }
        }
        // The primary access manager is enlisted even when no tuple was added.
        recordRelvar.getPrimaryAccess().getIndexManager().enlist(context);
        if (rebuildRequired)
            recordRelvar.getHistory().getIndexManager().enlist(context);
    }

    void markRebuildRequired()
    {
        rebuildRequired = true;
    }

    @Override
    void execute(ActionContext context)
    {
        // A relvar without an entry counts as having no attributes. Then every column of the
        // record type needs a default.
        Relvar relvarType = context.getRelvarEntry(relvarName);
        Set existingAttributeNames;
        if (relvarType == null)
            existingAttributeNames = new HashSet();
        else
            existingAttributeNames = relvarType.getHeading().keySet();

        try {
            relvar = (IndexSpace)context.getIndexSpace(relvarName);
        } catch (IndexSpaceNotFoundException e) {
            throw new ExecutionException(e);
        }
        catch(IndexSpaceException e) {
            throw new ExecutionException(e);
        }
        KeyIndex heading = relvar.getKeyIndex();

        IntersectableHashMap values = new IntersectableHashMap();
        values.put("RELVARNAME", relvarName);
        values.put("RECORDTYPENAME", recordTypeName);
        Value recordTypeIdValue = ((Tuple2)((Relation)ServerEngine.recordTypeCatalog.evaluate(context,
                                                  values, null)).iterator().next()).attributeValue("RECORDTYPEID");
        long recordTypeId = DbmsLongImplementation.getJavaLong((ScalarValueBuffer)recordTypeIdValue.getValue());
        recordRelvar = relvar.requireSegment(recordTypeId);

        // Columns the relvar heading lacks. Each needs a default from the attribute default
        // catalog, else error 213 is raised.
        Map newAttributeTypes = recordRelvar.getColumns().minus(existingAttributeNames);
        attributeExpressions = new IntersectableHashMap();
        java.util.Iterator iterator = newAttributeTypes.keySet().iterator();
        while (iterator.hasNext())
        {
            String attributeName = (String)iterator.next();

            Relation restrictedRelvar = null;
            // The map is reused. It keeps the relvar and record type restriction, and the
            // attribute name is overwritten on each pass.
            values.put("ATTRIBUTENAME", ServerEngine.nameType.toValue(attributeName)); // restriction
            restrictedRelvar = (Relation)ServerEngine.attributeDefaultCatalog.evaluate(context,
                                                     values, null);

            if (restrictedRelvar.size() > 0)
            {
                Tuple2 relationFromMySQL = ((Tuple2)restrictedRelvar.iterator().next());
                String expression = relationFromMySQL.attributeValue("SP_EXPRESSION").getEscapedExternalRepresentation();
                // The default text is parsed with the attribute's type from the key index.
                attributeExpressions.put(attributeName, heading.getAttributeType(attributeName).parse(expression));
            }
            else
                throw new DbmsRuntimeException(213L, new Object[] { attributeName, relvarName });
        }
    }

    @Override
    void notifyDependency(Action action, ActionContext context)
    {
        if (action instanceof DeleteRecordTypeAction)
        {
            DeleteRecordTypeAction deleteRecordTypeAction = (DeleteRecordTypeAction)action;
            // Adding and deleting the same record type of the same relvar together fails with
            // error 364.
            if (relvarName.getEscapedExternalRepresentation().equals(deleteRecordTypeAction.getRelvarName()) && recordTypeName.getEscapedExternalRepresentation().equals(deleteRecordTypeAction.getRecordTypeName()))
                throw new DbmsRuntimeException(364L, new Object[0]);
        }
    }
}

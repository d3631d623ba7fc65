/*
 * Stores a relvar's tuples under a new record type and gives any attribute the record type has but
 * the relvar lacked its default value. The constructor keeps the catalog tuple fields and the
 * caller's tuple set. doCleanup must run before doExecute, because it sets recordRelvar and
 * attributeExpressions, which doExecute uses. The getters return Java strings that the resolution
 * strategies compare with equals. execute rejects a DeleteRecordTypeAction that names the same
 * relvar and record type.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.EqualKeyUnequalValuesException;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.MyReadOnlyCollection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Creates a record type segment and loads the given tuples. doCleanup resolves the segment and
 * defaults for new attributes; doExecute does the inserts.
 */
final class AddRecordTypeAction extends DependentTask
{
    private NameIdentifier relvarName;
    private ValueBuffer recordTypeName;
    private ValueBuffer fileName;
    private int storageSpaceId;
    /**
     * Maps each attribute identifier new to the record type onto its parsed default. It is empty
     * when the record type adds no attribute.
     */
    private IntersectableHashMap attributeExpressions;
    /**
     * The caller's set itself, whose elements doExecute casts to IdentifiedTupleBuffer.
     */
    private Set tuples;
    /**
     * The record type's access path, resolved by id in doCleanup.
     */
    private PagedRelvarStore recordRelvar;
    private StoredRelvar relvar;

    AddRecordTypeAction(TupleBuffer tuple, Set existingTuples)
    {
        relvarName = NameIdentifier.get(tuple.valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I));
        recordTypeName = tuple.valueBuffer(NAMES$ATTRIBUTENAMES.RECORDTYPENAME_I);
        fileName = tuple.valueBuffer(NAMES$ATTRIBUTENAMES.FILENAME_I);
        storageSpaceId = DbmsIntImplementation.getJavaInt(tuple.valueBuffer(NAMES$ATTRIBUTENAMES.STORAGESPACEID_I));
        // Only the reference is stored, so the set is read when doExecute runs, not when the
        // action is built.
        tuples = existingTuples;
    }

    ValueBuffer getFileName()
    {
        return fileName;
    }

    String getRecordTypeName()
    {
        return DbmsNameImplementation.getJavaString(recordTypeName);
    }

    String getRelvarName()
    {
        return relvarName.getString();
    }

    int getStorageSpaceID()
    {
        return storageSpaceId;
    }

    @Override
    void doExecute(ClientSession context)
    {
        java.util.Iterator iterator = tuples.iterator();
        Map altValues;

        while (iterator.hasNext())
        {
            IdentifiedTupleBuffer record = (IdentifiedTupleBuffer)iterator.next();

            // With no new attributes, each record is inserted as it is.
            if (this.attributeExpressions.size() == 0)
                recordRelvar.insertTuple(record, context);
            else
            {
                try {
                    // The record's attribute map is merged with the defaults. If union throws
                    // EqualKeyUnequalValuesException, it is reported as error 418 with the
                    // exception's key and both values.
                    altValues = new IntersectableHashMap(record.getAttributeIdentifierValueMap()).union(this.attributeExpressions);

                } catch (EqualKeyUnequalValuesException e) {
                    throw new DbmsRuntimeException(418L, new Object[]{ e.getKey(), e.getValue(), e.getOtherValue()});
                }
                // The merged tuple keeps the tuple id of the original.
                recordRelvar.storeTuple(altValues, record.getUniqueId(), context);
            }
        }
    }

    @Override
    void doCleanup(ClientSession context)
    {
        // The relvar must exist; its attributes are those it had before the catalog change.
        relvar = context.getStoredRelvar(relvarName);
        if (relvar == null)
            throw new ExecutionException(new IndexSpaceNotFoundException(relvarName.getString(), new String[0]));
        Set existingAttributeNames = relvar.getHeading().getAttributeNameIdentifiers();

        // The same map serves both catalog queries. RELVARNAME and RECORDTYPENAME restrict the
        // record type query, and ATTRIBUTENAME is added later and overwritten on each loop pass
        // for the default query.
        Map values = new HashMap();
        values.put("RELVARNAME", relvarName.getValueBuffer());
        values.put("RECORDTYPENAME", recordTypeName);
        // The RECORDTYPEID of the first tuple the query returns is used.
        ValueBuffer recordTypeIdValue = ((TupleBuffer)((RelationBuffer)ServerEngine.recordTypeQuery.evaluate(context,
                                                  values)).getTupleBufferCollection().iterator().next()).valueBuffer(NAMES$ATTRIBUTENAMES.RECORDTYPEID_I);
        long recordTypeId = DbmsLongImplementation.getJavaLong(recordTypeIdValue);
        // The record type is one of the relvar as the catalog now defines it.
        try {
            recordRelvar = ((StoredRelvar)context.getRelation(relvarName)).requireAccessPathById(recordTypeId);
        } catch (ServerMessageException e) {
            // A ServerMessageException here is rethrown as InternalErrorException.
            throw new InternalErrorException(e);
        }

        // The copy keeps the record type's own name set unchanged. For example, record type
        // attributes {A, B, C} minus relvar attributes {A, B} leaves {C}.
        Set newAttributeNames = new HashSet(recordRelvar.getAttributeNames());
        newAttributeNames.removeAll(existingAttributeNames);
        attributeExpressions = new IntersectableHashMap();
        java.util.Iterator iterator = newAttributeNames.iterator();
        while (iterator.hasNext())
        {
            NameIdentifier attributeName = (NameIdentifier)iterator.next();

            values.put("ATTRIBUTENAME", attributeName.getValueBuffer()); // restriction
            MyReadOnlyCollection defaultTuples = ((RelationBuffer)ServerEngine.defaultValueQuery.evaluate(context,
                                                     values)).getTupleBufferCollection();

            if (defaultTuples.size() > 0)
            {
                TupleBuffer defaultTuple = (TupleBuffer)defaultTuples.iterator().next();
                String expression = DbmsStringImplementation.getJavaString(defaultTuple.valueBuffer(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I));
                // The default text is parsed with the attribute's type in the record type.
                TypeDeclaration td = (TypeDeclaration)recordRelvar.getAttributeTypes().get(attributeName);
                // The type implementation is found by the declaration's type name. A non-scalar
                // declaration also passes its heading to the parser, and a scalar one passes null.
                attributeExpressions.put(attributeName, TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(NameIdentifier.get(td.getTypeNameIdentifier().getString())).
                    valueFromEscapedExternalRepresentationWithoutException(expression,
                    td instanceof NonScalarTypeDeclaration ? ((NonScalarTypeDeclaration)td).getHeading() : null));
            }
            else
                throw new DbmsRuntimeException(213L, new Object[] { attributeName.getString(), relvarName.getString() });
        }
    }

    @Override
    void execute(DependentTask action, ClientSession context)
    {
        // Only a DeleteRecordTypeAction is checked. Any other task is ignored.
        if (action instanceof DeleteRecordTypeAction)
        {
            DeleteRecordTypeAction deleteRecordTypeAction = (DeleteRecordTypeAction)action;
            if (getRelvarName().equals(deleteRecordTypeAction.getRelvarName()) && getRecordTypeName().equals(deleteRecordTypeAction.getRecordTypeName()))
                throw new DbmsRuntimeException(364L, new Object[0]);
        }
    }
}

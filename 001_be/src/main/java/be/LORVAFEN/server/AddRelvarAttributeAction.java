/*
 * Gives a newly added relvar attribute a value in every stored record that does not carry it.
 * execute must run before complete. It resolves the index space into relvar and, when the relvar
 * has segments and the attribute is among its uncovered attributes, reads the default expression
 * from the attribute default catalog. It then parses that expression with the attribute's type
 * from the key index. complete scans the first segment and writes that value into one attribute
 * file per record, registering each file as changed.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;

import java.util.Iterator;

final class AddRelvarAttributeAction extends Action
{
    /**
     * Set by execute; complete dereferences it, so it is null if complete runs first.
     */
    private IndexSpace relvar;
    private Value relvarName;
    private Value attributeName;
    /**
     * The escaped text form is what the uncovered-attribute test, the type lookup and the
     * attribute file path all use.
     */
    private String attributeNameText;
    /**
     * Stays null when execute finds no segments or the attribute is covered.
     */
    private Value attributeValue;

    AddRelvarAttributeAction(Value relvarName, Value attributeName)
    {
        this.relvarName = relvarName;
        this.attributeName = attributeName;
        this.attributeNameText = attributeName.getEscapedExternalRepresentation();
    }

    @Override
    void notifyDependency(Action action, ActionContext context)
    {
    }

    String getRelvarName()
    {
        return relvarName.getEscapedExternalRepresentation();
    }

    @Override
    void complete(ActionContext context)
    {
        // Repeats the test execute used, so attributeValue is written only in the case where
        // execute parsed it.
        if (relvar.getSegments().size() > 0 && relvar.getUncoveredAttributes().contains(attributeNameText))
        {
            // Only the first segment is scanned, and each of its keys yields one record.
            Iterator iterator = ((RecordType)relvar.getSegments().iterator().next()).scanAll(context).iterator();
            IndexKey tuple;
            while (iterator.hasNext())
            {
                tuple = (IndexKey)iterator.next();
                // The file path is built from the attribute name and the record's cached key,
                // giving one file per record.
                FileBackedValue table = ServerEngine.getFileBackedValue(relvar.attributeFilePath(attributeNameText, tuple.getTuple().getCachedKey()), context);
                table.write(attributeValue, context);
                context.addChangedFile(table);
            }
        }
    }

    @Override
    void execute(ActionContext context)
    {
        try {
            relvar = (IndexSpace)context.getIndexSpace(relvarName);
        } catch (IndexSpaceNotFoundException e) {
            throw new ExecutionException(e);
        } catch(IndexSpaceException e) {
            throw new ExecutionException(e);
        }
 
        if (relvar.getSegments().size() > 0 && relvar.getUncoveredAttributes().contains(attributeNameText))
        {
            IntersectableHashMap values = new IntersectableHashMap();

            Relation restrictedRelvar = null;
            values.put("RELVARNAME", relvarName);
            values.put("ATTRIBUTENAME", attributeName); // restriction
            restrictedRelvar = (Relation)ServerEngine.attributeDefaultCatalog.evaluate(context,
                                                     values, null);
            // With no default row in the catalog, the attribute cannot be filled, and error 213 is
            // raised with the attribute and relvar names.
            if (restrictedRelvar.size() > 0)
            {
                Tuple2 relationFromMySQL = ((Tuple2)restrictedRelvar.iterator().next());
                String expression = DbmsStringImplementation.getJavaString((ScalarValueBuffer)relationFromMySQL.attributeValue("SP_EXPRESSION").getValue());
                attributeValue = relvar.getKeyIndex().getAttributeType(attributeNameText).parse(expression);
            }
            else
                throw new DbmsRuntimeException(213L, new Object[] { attributeName, relvarName });
        }
    }
}

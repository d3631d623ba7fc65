/*
 * Builds an index search entry by writing, in the order of the index's key expressions, each key
 * attribute's value fitted to that attribute into the entry buffer. One constructor takes each
 * value from the first comparison the optimizer recorded for the attribute's domain name, resolved
 * against the current bindings. Another reads values from a map keyed by domain name. The third
 * passes the builder and index straight to the base class.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableMap;

import java.nio.ByteBuffer;
import java.util.LinkedList;

class RecordPage
    extends IndexSearchEntry
{

    RecordPage(IndexedScan tables, IntersectableMap ianames2theDataItems, Transaction tx, AnalysisContext optimizerContext) throws ConstraintViolationException3
    {
        super(tables);
        ByteBuffer buffer = getBuffer();

        for (CompiledQuery expr : (LinkedList<CompiledQuery>) tables.getEntries())
        {
            Attribute a = ((Attribute2) expr.getRoot()).getReference();
            
            LinkedList ll = (LinkedList) optimizerContext.getEntries().get(a.getDomainName());
            
            // Only the first comparison recorded for the domain name is used, so the list must
            // hold at least one.
            Comparison c = (Comparison) ll.getFirst();
            
            TypedValue codeVal = c.getRightOperand().resolveValue(tx, ianames2theDataItems);
            
            buffer.put(a.fitBuffer((ScalarValueBuffer)codeVal.getValue()).getByteBuffer());
        }
    }

    RecordPage(Index target, IntersectableMap foundEntriesByWhereBindingNames) throws ConstraintViolationException3
    {
        super(target);
        ByteBuffer b = getBuffer();

        for (CompiledQuery q : (LinkedList<CompiledQuery>) target.getEntries())
        {
            Attribute c = ((Attribute2) q.getRoot()).getReference();
            
            TypedValue v = (TypedValue)foundEntriesByWhereBindingNames.get(c.getDomainName());
            
            // rewind resets the fitted buffer's position to 0, so put copies it from the start.
            b.put((ByteBuffer) c.fitBuffer((ScalarValueBuffer)v.getValue()).getByteBuffer().rewind());
        }
    }

    RecordPage(IndexBuilder builder, long index)
    {
        super(builder, index);
    }
}

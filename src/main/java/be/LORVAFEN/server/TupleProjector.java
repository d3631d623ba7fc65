/*
 * Evaluates a compiled input to a tuple collection, keeps the tuples for which a compiled
 * condition is true, and can cut them down to a fixed set of retained attributes. Each tuple is
 * bound to the source relation's heading index in the transaction before the condition is
 * evaluated. The decision to project is made once, from the first tuple's attribute count, and
 * then applies to every kept tuple. Kept tuples go into a collection from the CollectionFactory,
 * which also builds the result. count reports the input's count, not the number of tuples that
 * pass the condition.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class TupleProjector extends TupleCollectionExpression {

    @Override
    public TupleCollectionBuffer evaluateToTuples(Transaction txn, Map
        variableResolutions) {
        final Collection source =
            ((TupleCollectionBuffer) input.evaluate(txn,variableResolutions)).       getTupleBufferCollection();
        // Tuples carrying more attributes than retained get projected down.
        final boolean project = source.size()>0 &&
            ((TupleBuffer) source.iterator().next()).getAttributeIdentifierValueMap().size
            ()>projectedAttributes.length;
        final Collection destination = resultCollector.newCollection();
        for ( Iterator sit = source.iterator(); sit.hasNext(); ) {
            final TupleBuffer element = (TupleBuffer) sit.next();
            txn.putTupleBuffer(scope,element);
            if ( DbmsBooleanImplementation.
                 getJavaBoolean(condition.evaluate(txn,variableResolutions)) )
            {
                // For example, a first tuple with A, B and C and retained names A and B turns
                // projection on, so each kept tuple is rebuilt from its map intersected with A and
                // B.
                destination.add(project?new TupleBuffer(MyMap.
                        intersect(element.getAttributeIdentifierValueMap(),
                        projectedAttributes), 0):element);
            }
        }
        return resultCollector.toTupleCollection(destination);
    }

    @Override
    public long count(Transaction txn) { return input.count(txn); }

    // Constructors
    TupleProjector(BaseExpression source, CompiledExpression input,
        CompiledExpression condition,
        CollectionFactory resultCollector,
        Set retainedAttributes)
    {
        super();
        this.scope = source.getHeadingIndex();
        this.input = input;
        this.condition = condition;
        this.resultCollector = resultCollector;
        // The retained set is turned into an array once, and every evaluation reuses that array.
        this.projectedAttributes =
            (NameIdentifier[])
                retainedAttributes.toArray(new NameIdentifier[0]);    }

    private CompiledExpression input,condition;
    private ExpressionContext scope;
    private NameIdentifier[] projectedAttributes;
    private CollectionFactory resultCollector;
}

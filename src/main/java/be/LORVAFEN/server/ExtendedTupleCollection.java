/*
 * Evaluates a compiled source to tuples, extends each tuple with values from the compiled
 * extension expressions, and gathers the results into a collection made by the collector. A tuple
 * whose extension raises EmptyIntervalException is dropped, so the result can hold fewer tuples
 * than the source. count still returns the source's count.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class ExtendedTupleCollection extends TupleCollectionExpression {
    private HashMap extensionMap;
    private CompiledExpression source;
    private CollectionFactory collector;
    private ExpressionContext evaluationContext;
    private Heading resultHeading;

    ExtendedTupleCollection(CompiledExpression source, HashMap extensionMap, Heading heading, CollectionFactory collector,
                            Set projectionHeading, ExpressionContext evaluationContext) {
        this.source = source;
        this.extensionMap = extensionMap;
        this.collector = collector;
        this.evaluationContext = evaluationContext;
        // Restrict the heading to the projected attributes when fewer are projected
        this.resultHeading = (heading.getDegree() > projectionHeading.size()) ?
            new Heading(MyMap.intersect(heading.getAttributeIdentifiersMapping(), projectionHeading), false) :
            heading;
    }

    @Override
    public TupleCollectionBuffer evaluateToTuples(Transaction tx, Map operatorMap) {
        Collection result = this.collector.newCollection();

        TupleCollectionBuffer tupleCollectionBuffer = (TupleCollectionBuffer)this.source.evaluate(tx, operatorMap);
        for (Iterator iter = tupleCollectionBuffer.getTupleBufferCollection().iterator(); iter.hasNext();) {
            TupleBuffer tb = (TupleBuffer)iter.next();
            try {
                // Each tuple is extended against the restricted heading, so only projected
                // attributes are produced.
                result.add(ExtendFactory.extendWithIntervalCheck(tb, extensionMap, resultHeading, operatorMap, tx, this.evaluationContext));
            }
            catch (EmptyIntervalException e) {
                // Do nothing.
            }
        }
        return this.collector.toTupleCollection(result);
    }

    @Override
    public long count(Transaction tx) {
        return this.source.count(tx);
    }
}

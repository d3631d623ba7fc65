package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * This class does not contain static methods.
 *Implementation of the group aggregate operator.
 *
 */
final class GroupAggregatePlan extends TupleCollectionExpression {

    //Builds a set expression that evaluates to a single aggregate-based RelationBuffer
    GroupAggregatePlan(
            CompiledExpression source, Map aggregatorsMap,
            ExpressionContext sourceBinding
    ) {
        //Source RelvarExpression and aggregators map
        aggregators = aggregatorsMap;
        // Always yields exactly one tuple, with one value per aggregator.
        this.source = source;
        this.sourceBinding = sourceBinding;
    }

    @Override
    public TupleCollectionBuffer evaluateToTuples(
            Transaction transaction, Map bindings
    ) {
        //Accumulate aggregator results in resultMap
        final Map results = new HashMap();
        NameIdentifier id;
        ValueBufferSource aggregator;
        ValueBuffer temporaryBuffer;
        TupleBuffer tempTupleBuffer;
        final LinkedList aggregationCollection = new LinkedList();

        //Cycle through all the TupleBuffers in the RelvarCollection resulting from source's evaluation
        final TupleCollectionBuffer sourceRVC = (TupleCollectionBuffer) source.evaluate(
            transaction, bindings
        );

        for (Object aTupleBufferCollection : sourceRVC
                .getTupleBufferCollection()) {
            //Bind the current TupleBuffer in the transaction
            tempTupleBuffer = (TupleBuffer) aTupleBufferCollection;
            // The current tuple is bound to sourceBinding before the aggregators run, so each
            // buildBuffer call reads this tuple.
            transaction.putTupleBuffer(sourceBinding, tempTupleBuffer);

            //Cycle through all the aggregators in aggregators
            for (Object o : aggregators.entrySet()) {
                //Retrieve the associated id and ValueBufferSource
                Map.Entry p = (Map.Entry) o;
                id = (NameIdentifier) p.getKey();
                // The first tuple seeds each result. Later tuples fold as [previous, new] through
                // buildBufferFrom, with the previous result on the left.
                aggregator = (ValueBufferSource) p.getValue();

                //Use the current TupleBuffer to compute the new result of the current aggregator
                temporaryBuffer = aggregator.buildBuffer(transaction, bindings);

                //Does resultMap already contain a result?
                if (results.containsKey(id)) {
                    //Yes, so take this buffer, add new temporaryBuffer at the right hand side and use
                    //the value buffer constructed by the aggregator
                    aggregationCollection.clear();
                    // The pair list is cleared and reused for every fold, so it holds exactly two
                    // buffers.
                    aggregationCollection.addLast(
                            (ValueBuffer) results.get(id)
                    );
                    aggregationCollection.addLast(temporaryBuffer);
                    results.put(
                            id,
                            aggregator.buildBufferFrom(
                                    aggregationCollection
                            )
                    );
                } else {
                    //No, so just add temporaryBuffer to resultMap
                    results.put(id, temporaryBuffer);
                }
            }
        }

        //Build a collection containing only one TupleBuffer
        final Set singleResultCollection = new HashSet();

        // An empty source, or no aggregators at all, leaves results empty. The single tuple is
        // then built by AggregateFactory from the aggregators alone.
        if (results.size() < 1) {
            //Without results, the result TupleBuffer is built from the aggregators
            singleResultCollection.add(
                    AggregateFactory.buildTupleBuffer(aggregators)
            );
        } else {
            //Normal operation with actual arguments
            singleResultCollection.add(new TupleBuffer(results, 0));
        }

        //Return a RelationBuffer containing only this new TupleBuffer
        return new RelationBuffer(singleResultCollection);
    }

    //Maintain the same cost as the sourceRVC
    @Override
    public long count(Transaction transaction) {
        // Aggregation adds no cost beyond evaluating the source.
        return source.count(transaction);
    }

    private Map aggregators;

    private ExpressionContext sourceBinding;
    private CompiledExpression source;
}

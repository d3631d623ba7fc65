package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyCollection;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * This class does not contain static methods.
 *Implementation of the filter plan.
 *
 */
class FilterPlan extends TupleCollectionExpression {

    /**
     * Keeps the source tuples accepted by the predicate, projected to the given attributes when
     * needed.
     */
    FilterPlan(
            CompiledExpression source, TupleMembershipCheck predicate,
            CollectionFactory collectionFactory, Set attributes, long cost
    ) {
        this.source = source;
        this.predicate = predicate;
        resultCollector = collectionFactory;
        this.attributes = (NameIdentifier[]) attributes.toArray(
                new NameIdentifier[0]
        );
        perTupleCost = cost;
    }

    @Override
    public TupleCollectionBuffer evaluateToTuples(
            Transaction transaction, Map bindings
    ) {
        // An empty source gives an empty result, and the predicate is never called.
        Collection results = resultCollector.newCollection();

        //Get the result from the source
        final TupleCollectionBuffer sourceResult = (TupleCollectionBuffer) source.evaluate(
            transaction, bindings
        );
        final MyReadOnlyCollection sourceTuples = sourceResult.getTupleBufferCollection();

        TupleBuffer tempTuple;

        //Determine whether projection of the tuples is necessary
        boolean expansionNeeded = false;

        //Ensure there are source tuples
        if (sourceTuples.size() > 0) {
            //Compare the degree of the first source TupleBuffer with the wanted attributes
            TupleBuffer firstTuple = (TupleBuffer) sourceTuples.iterator().next();
            // Projection is decided from the first tuple alone, which relies on every tuple of one
            // relation having the same degree.
            expansionNeeded = firstTuple.getAttributeIdentifierValueMap().size() > attributes.length;

            //Handle the filtering of the actual tuples
            for (Object tupleObject : sourceTuples) {
                tempTuple = (TupleBuffer) tupleObject;
                // The bindings are passed as the predicate's affected map.
                if (predicate.contains2(tempTuple, transaction, bindings)) {
                    //Finally we have a result to add
                    results.add(expansionNeeded ? new TupleBuffer(
                            MyMap.intersect(
                                    tempTuple.getAttributeIdentifierValueMap(),
                                    attributes
                            ),
                            0
                    ) : tempTuple);
                }
            }
        }

        //Return
        return resultCollector.toTupleCollection(results);
    }

    @Override
    public long count(Transaction transaction) {
        // Source cost plus predicate cost times per-tuple cost. For example, 50 + 3 × 10 = 80. A
        // ContainsFilter, which costs 0, adds nothing.
        return source.count(transaction) + predicate.getCost(transaction) * perTupleCost;
    }

    private CompiledExpression source;
    private TupleMembershipCheck predicate;
    private CollectionFactory resultCollector;
    private NameIdentifier[] attributes;
    private long perTupleCost;
}

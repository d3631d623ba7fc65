package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.INTERSECTUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlySet;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * This class does not contain static methods.
 *Implementation of the intersect-using plan.
 *
 */
class IntersectUsingPlan extends TupleCollectionExpression {

    IntersectUsingPlan(
            CompiledExpression left, CompiledExpression right, Heading heading,
            LinkedHashSet attributeNames, CollectionFactory collection,
            Set attributeSet, ConditionMap predicate, long sizeFactor,
            String partitionPrefix
    ) {
        //Determine range operations, range types and partition attribute names
        rangeOperators = IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(
            heading, new LinkedList(attributeNames)
        );
        // Interval operators and types cover the attributes in attributeNames. For example,
        // heading {A, B, DURING} with attributeNames {DURING} partitions by {A, B}.
        rangeTypes = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(
            heading, new LinkedList(attributeNames)
        );
        partitionAttributes = heading.subHeadingExcluding(
            attributeNames, false
        ).getAttributeNameIdentifiers();

        //Copy leftSide and rightSide variables
        leftSide = left;
        // The left side is partitioned, and the right side is re-evaluated once per partition.
        rightSide = right;

        //Copy the inner result predicate ConditionMap and result CollectionFactory
        innerPredicate = predicate;
        resultCollector = collection;

        //Copy the attribute set as an array of NameIdentifiers
        attributes = (NameIdentifier[]) attributeSet.toArray(
                new NameIdentifier[0]
        );

        //Copy the right size factor
        costFactor = sizeFactor;

        //Determine whether projection of results is required
        needsProjection = heading.getDegree() > attributeSet.size();

        //Copy additional information
        this.partitionPrefix = partitionPrefix;
    }

    @Override
    public TupleCollectionBuffer evaluateToTuples(
            Transaction transaction, Map bindings
    ) {
        //Put all bindings in a HashMap and create the result collection
        Map tupleBindings = bindings == null ? new HashMap() : new HashMap(bindings);
        // The caller's bindings are copied, so the per-partition entries never leak into the
        // caller's map. A null map becomes empty.
        Collection results = resultCollector.newCollection();

        Map.Entry partition;
        Map.Entry current;
        NameIdentifier partName;
        TupleBuffer matchedTuple;
        TupleCollectionBuffer partitionRight;

        //Partition the evaluated left side and handle each partition in turn
        for (Object o : DbmsRelationImplementation.partitionByIdentifier(
                ((TupleCollectionBuffer) leftSide.evaluate(
                        transaction, bindings
                )).getTupleBufferCollection(),
                partitionAttributes
        ).entrySet()) {
            // Each partition key maps every partition attribute to its value for this partition.
            partition = (Map.Entry) o;

            //Put bindings for the current partition attribute values
            for (Object p : ((Map) partition.getKey()).entrySet()) {
                current = (Map.Entry) p;
                partName = (NameIdentifier) current.getKey();
                // Each key is "__C" + partitionPrefix + attribute name; for example, prefix "1"
                // and attribute A give "__C1A". Every partition has the same attributes, so each
                // partition overwrites all of the previous partition's entries.
                tupleBindings.put(
                        new StringBuilder("__C").append(partitionPrefix).append(
                                partName.getString()
                        ).toString(), (ValueBuffer) current.getValue()
                );
            }

            //Evaluate and filter the right side using the extended bindings
            partitionRight = RestrictOperation.filterTuples(
                    ((TupleCollectionBuffer) rightSide.evaluate(
                            transaction,
                            tupleBindings
                    )).getTupleBufferCollection(),
                    innerPredicate, tupleBindings, transaction
            );

            //Compute the intersection for the current partition, projecting the tuples if necessary
            for (Object result : INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionForSamePartitionRelationsAndPack(
                    (Collection) partition.getValue(),
                    partitionRight
                            .getTupleBufferCollection(),
                    rangeOperators, new LinkedList(), rangeTypes
            )) {
                // Projected to the wanted attributes only when the heading has more attributes
                // than that set.
                matchedTuple = (TupleBuffer) result;
                results.add(needsProjection ? new TupleBuffer(
                        MyMap.intersect(
                                matchedTuple.getAttributeIdentifierValueMap(),
                                attributes
                        ), 0
                ) : matchedTuple);
            }
        }

        //Return a collection containing all the tuples found above
        return resultCollector.toTupleCollection(results);
    }

    @Override
    public long count(Transaction transaction) {
        // Left cost plus the right cost weighted by costFactor. For example, left 100, right 20
        // and factor 5 give 200.
        return leftSide.count(transaction) + costFactor * rightSide.count(
                transaction
        );
    }

    private CompiledExpression leftSide;
    private CompiledExpression rightSide;
    private ConditionMap innerPredicate;
    private CollectionFactory resultCollector;
    private NameIdentifier[] attributes;
    private long costFactor;
    private boolean needsProjection;
    private String partitionPrefix;
    private MyReadOnlySet partitionAttributes;
    private MyReadOnlyLinkedHashMap rangeOperators;
    private Map rangeTypes;
}

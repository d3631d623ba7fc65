/*
 * Provides the GROUP builtin: create builds a GroupOperation, and groupTuples groups a tuple
 * collection. Tuples are partitioned by their values on the remaining attributes, and each
 * partition becomes one result tuple. That tuple holds the key values plus, for each aggregated
 * attribute, a relation built from the whole partition by interval packing against that
 * attribute's relation heading.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.GROUP;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class GroupFactory extends GROUP implements BuiltinOperator {

    private static GroupFactory INSTANCE = new GroupFactory();
    static final int DEFAULT_PARTITIONS = 3;

    static Set groupTuples(final Collection tupleVector, final Set remainingAttributeNames,
                           final Map aggregatedAttributeNamesToRelationSets) {
        final Set result = new HashSet();
        // Keys of this map are the grouping-key attribute maps, and values are the tuples sharing
        // that key; when no partitions come back, the result set is empty.
        final Map<Map, Collection> partitions = DbmsRelationImplementation.partitionByIdentifier(tupleVector,
                                                                                                  remainingAttributeNames);
        for (final Map.Entry<Map, Collection> entry : partitions.entrySet()) {
            final Map key = entry.getKey();
            final Collection r = entry.getValue();
            // A fresh map per group: the key entries are copied into it, so adding aggregated
            // attributes never alters the partition's key map.
            final Map tupleAttributes = new HashMap();
            final Set<Map.Entry<NameIdentifier, ValueBuffer>> groupKeyEntries = key.entrySet();
            for (final Map.Entry<NameIdentifier, ValueBuffer> groupKeyEntry : groupKeyEntries) {
                tupleAttributes.put(groupKeyEntry.getKey(), groupKeyEntry.getValue());
            }
            final Set<Map.Entry<NameIdentifier, NonScalarTypeDeclaration>> aggregatedAttributes = aggregatedAttributeNamesToRelationSets.entrySet();
            // Every aggregated attribute gets its own relation from the same partition r. For
            // example, a partition of 4 tuples with two aggregated attributes yields two
            // relations, each packed against its own heading.
            for (final Map.Entry<NameIdentifier, NonScalarTypeDeclaration> aggregatedAttribute : aggregatedAttributes) {
                final Heading h = aggregatedAttribute.getValue().getHeading();
                // The interval operator and type maps are looked up anew for each aggregated
                // attribute of each partition, from that heading's interval-typed attribute list.
                tupleAttributes.put(aggregatedAttribute.getKey(), new RelationBuffer(IntervalPackBuffer.packIntervalPartitions(r,
                                                                        h,
                                                                        IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(
                                                                                h,
                                                                                h.getAllIntervalTypedAttributeNameIdentifiersList()),
                                                                        IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(
                                                                                h,
                                                                                h.getAllIntervalTypedAttributeNameIdentifiersList()))));
            }
            result.add(new TupleBuffer(tupleAttributes, 0));
        }
        return result;
    }

    private GroupFactory() {
    }

    @Override
    public final RelationalOperation create(final LinkedList arguments, final NameIdentifier targetRelvarName, final ContextChain context, final HashMap variables, final boolean inVariableDeclaration, final Transaction transaction, final boolean wildcardAllowed) {
        return new GroupOperation(arguments, targetRelvarName, context, variables, inVariableDeclaration, transaction, wildcardAllowed);
    }

    static GroupFactory getInstance() {
        return GroupFactory.INSTANCE;
    }
}

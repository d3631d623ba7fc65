/*
 * Singleton factory for INTERSECT. create builds a UnionOfIntersectionsRelation with this factory
 * as its first argument and true as its last; IntersectUsingFactory passes false. createOperator
 * picks an interval-aware intersection buffer when the heading has interval-typed attributes and a
 * plain one otherwise. createAggregationOperator returns the INTERSECT_RELATION_RELATION
 * implementation for the heading in every case.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AggregationOperatorImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.INTERSECT;
import be.LORVAFEN.typeimplementations.INTERSECT_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashMap;
import java.util.LinkedList;

final class IntersectFactory extends INTERSECT implements BuiltinOperator, AggregateFactory2 {

    /**
     * Sole instance, returned by getInstance.
     */
    private static IntersectFactory INSTANCE = new IntersectFactory();

    @Override
    public final RelationalOperation create(final LinkedList arguments, final NameIdentifier targetRelvarName,
                                            final ContextChain context, final HashMap variables,
                                            final boolean inVariableDeclaration,
                                            final Transaction transaction,
                                            final boolean wildcardAllowed) {
        return new UnionOfIntersectionsRelation(this, arguments, targetRelvarName, context,
                                                variables, inVariableDeclaration, transaction,
                                                wildcardAllowed, true);
    }

    @Override
    public final ResultSource createOperator(final Heading heading, final LinkedList attributeNames) {
        // For a heading with intervals, the buffer gets the non-interval attribute identifiers
        // plus, for each interval attribute, its operator and type implementation maps. Neither
        // branch reads attributeNames.
        return heading.hasIntervals() ?
                                      new RangeIntersectionBuffer(heading.getAllNonIntervalTypedAttributeNameIdentifiers(),
                                                                  IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(
                                                                          heading,
                                                                          heading.getAllIntervalTypedAttributeNameIdentifiersList()),
                                                                  IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(
                                                                          heading,
                                                                          heading.getAllIntervalTypedAttributeNameIdentifiersList())) :
                                      new PlainIntersectionBuffer();
    }

    @Override
    public final AggregationOperatorImplementation createAggregationOperator(final Heading heading,
                                                                             final LinkedList attributeNames) {
        // Unlike IntersectUsingFactory, there is no interval check here: the same
        // INTERSECT_RELATION_RELATION implementation is used whether or not the heading has
        // intervals.
        return INTERSECT_RELATION_RELATION.getInstance(heading);
    }

    private IntersectFactory() {
    }

    static IntersectFactory getInstance() {
        return INSTANCE;
    }

}

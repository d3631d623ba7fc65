/*
 * Singleton factory for INTERSECTUSING, built like IntersectFactory. create builds a
 * UnionOfIntersectionsRelation with this factory and false as the last argument. createOperator
 * makes the same choice of intersection buffer. createAggregationOperator uses the INTERSECTUSING
 * implementation over the interval attributes when the heading has any, and the plain INTERSECT
 * implementation otherwise, so without intervals both factories aggregate alike.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AggregationOperatorImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.INTERSECTUSING;
import be.LORVAFEN.typeimplementations.INTERSECTUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.INTERSECT_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashMap;
import java.util.LinkedList;

final class IntersectUsingFactory extends INTERSECTUSING implements BuiltinOperator, AggregateFactory2 {

    /**
     * Sole instance, returned by getInstance.
     */
    private static IntersectUsingFactory INSTANCE = new IntersectUsingFactory();

    @Override
    public final RelationalOperation create(final LinkedList arguments, final NameIdentifier targetRelvarName,
                                            final ContextChain context, final HashMap variables,
                                            final boolean inVariableDeclaration,
                                            final Transaction transaction,
                                            final boolean wildcardAllowed) {
        // The final false is the only difference in create from IntersectFactory.
        return new UnionOfIntersectionsRelation(this, arguments, targetRelvarName, context,
                                                variables, inVariableDeclaration, transaction,
                                                wildcardAllowed, false);
    }

    @Override
    public final ResultSource createOperator(final Heading heading, final LinkedList attributeNames) {
        // Example: a heading with one interval attribute and one integer attribute gives a
        // RangeIntersectionBuffer. That buffer takes the integer attribute as its non-interval set
        // and operator and type maps for the interval attribute; a heading with no interval
        // attribute gives a PlainIntersectionBuffer.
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
        // The USING implementation is given the list of interval-typed attributes; a heading with
        // none falls back to plain INTERSECT.
        return heading.hasIntervals() ? INTERSECTUSING_RELATION_RELATION.getInstance(heading,
                                                                                     heading.getAllIntervalTypedAttributeNameIdentifiersList()) :
                                      INTERSECT_RELATION_RELATION.getInstance(heading);
    }

    private IntersectUsingFactory() {
    }

    static IntersectUsingFactory getInstance() {
        return INSTANCE;
    }

}

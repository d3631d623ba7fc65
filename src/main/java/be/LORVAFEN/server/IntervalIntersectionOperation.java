/*
 * Intersects two compiled tuple collections over interval-typed attributes. The constructor orders
 * the inputs by count estimates and precomputes, from the heading, per-attribute interval operator
 * and type maps plus the set of non-interval attributes. Evaluation computes the estimated-smaller
 * input first, returns TABLE_DUM without touching the other when it is empty, and otherwise hands
 * both collections and the precomputed maps to computeRangeIntersectionAndPack. The resulting set
 * is projected onto the common attributes when tuples carry more attributes than those.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.INTERSECTUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlySet;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

class IntervalIntersectionOperation extends TupleCollectionExpression {
    private CompiledExpression smallerInput, largerInput;
    private NameIdentifier[] commonAttributes;
    private CollectionFactory bufferFactory;

    private MyReadOnlyLinkedHashMap operatorMap;
    private MyReadOnlySet remainingAttributes;
    private Map typeMap;
    
    IntervalIntersectionOperation(CompiledExpression input1, CompiledExpression input2, Heading heading, LinkedHashSet intervalAttributes, CollectionFactory bufferFactory, Set commonAttributes, Transaction cx) {
        // On equal counts input2 becomes the smaller input.
        final boolean isSmaller1 = input1.count(cx) < input2.count(cx);
        this.smallerInput = isSmaller1 ? input1 : input2;
        this.largerInput = isSmaller1 ? input2 : input1;
    
        this.bufferFactory = bufferFactory;
        this.commonAttributes = (NameIdentifier[]) commonAttributes.toArray(new NameIdentifier[0]);

        // Each map lookup receives its own list copy of the interval attributes, in their
        // insertion order.
        LinkedList attributes = new LinkedList(intervalAttributes);
        operatorMap = IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(
                heading, attributes);
        typeMap = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(heading,
                new LinkedList (intervalAttributes));

        // The heading minus the interval attributes, passed as the attribute set to
        // computeRangeIntersectionAndPack.
        remainingAttributes = (heading.subHeadingExcluding(intervalAttributes, false))
                .getAttributeNameIdentifiers();
    }
    @Override
    public TupleCollectionBuffer evaluateToTuples(Transaction cx, Map m) {
        TupleCollectionBuffer smaller = (TupleCollectionBuffer) smallerInput.evaluate(cx, m);
        if (smaller.getTupleBufferCollection().size() == 0) {
            return DbmsRelationImplementation.TABLE_DUM;
        }
        final TupleCollectionBuffer larger = (TupleCollectionBuffer) largerInput.evaluate(cx, m);
        final Set intersection = INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionAndPack(smaller
                .getTupleBufferCollection(), larger.getTupleBufferCollection(), remainingAttributes,
                operatorMap, typeMap);
        final TupleCollectionBuffer result;
        // The smaller input is known to be non-empty here, so its first tuple is available to
        // compare attribute counts; e.g. 4 attributes against 2 common ones selects projection.
        if (commonAttributes.length < ((TupleBuffer) smaller.getTupleBufferCollection().iterator().next())
                .getAttributeIdentifierValueMap().size()) {
            final Collection projected = bufferFactory.newCollection();
            final Iterator it = intersection.iterator();
            while (it.hasNext()) {
                TupleBuffer t = (TupleBuffer) it.next();
                // Each packed tuple is rebuilt holding only the common attributes.
                projected.add(new TupleBuffer(MyMap.intersect(t.getAttributeIdentifierValueMap(), commonAttributes), 0)); 
            }
            result = bufferFactory.toTupleCollection(projected);
        } else {
            result = bufferFactory.toTupleCollection(intersection);
        }
        return result;
    }
    @Override
    public long count(Transaction cx) {
        // The estimate is the sum of both input counts, e.g. 10 and 40 give 50.
        return smallerInput.count(cx) + largerInput.count(cx);
    }
}

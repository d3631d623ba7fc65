package be.LORVAFEN.typeimplementations;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Range join of two tuples that agree on their common non-interval attributes: the tuple with the
 * attributes of both, whose interval attributes are the intersections of those of both tuples, if
 * none of these is empty.
 */
public abstract class RANGEJOIN_TUPLE_TUPLE_STRING {

    /**
     * Returns a collection holding the joined tuple, or an empty collection when the tuples have no
     * point in common on some interval attribute of intervalOperatorImplementations.
     * 
     * @param intervalOperatorImplementations per interval attribute (NameIdentifier), the map of
     *        its interval operators by name, as built by IntervalMapsForHeading
     * @param rangeTypes the interval type implementations of the interval attributes
     * @param usingAttributes the USING attributes, all keys of intervalOperatorImplementations
     */
    public static Collection computeRangeJoinForSamePartitionTuples(TupleBuffer leftTuple, TupleBuffer rightTuple, Map intervalOperatorImplementations, Map rangeTypes, LinkedList usingAttributes) {
        Collection resultTuples = new LinkedList();
        // On a shared attribute name the right value overwrites the left one. Common non-interval
        // attributes agree, so either value fits.
        Map tupleMap = new HashMap(leftTuple.getAttributeIdentifierValueMap());
        tupleMap.putAll(rightTuple.getAttributeIdentifierValueMap());
        // A fresh list, because the intersection uses it as scratch for operator arguments.
        Collection intersections = RANGEINTERSECT_TUPLE_TUPLE_STRING.computeRangeIntersectionForSamePartitionTuples(leftTuple, rightTuple,
                intervalOperatorImplementations, new LinkedList());
        // Empty when the tuples are disjoint on some interval attribute.
        if (intersections.isEmpty())
            return resultTuples;
        TupleBuffer intersection = (TupleBuffer) intersections.iterator().next();
        // Replaces the interval values copied from either tuple with their intersections.
        for (Iterator i = intervalOperatorImplementations.keySet().iterator(); i.hasNext();) {
            NameIdentifier f = (NameIdentifier) i.next();
            tupleMap.put(f, intersection.valueBuffer(f));
        }
        resultTuples.add(new TupleBuffer(true, tupleMap));
        return resultTuples;
    }

    private RANGEJOIN_TUPLE_TUPLE_STRING() {}
}

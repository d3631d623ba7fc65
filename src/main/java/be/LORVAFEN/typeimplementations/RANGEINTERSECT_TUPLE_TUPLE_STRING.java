package be.LORVAFEN.typeimplementations;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Interval intersection of two tuples that agree on their non-interval attributes: the tuple whose
 * interval attributes are the intersections of those of both tuples, if none of these is empty.
 */
public abstract class RANGEINTERSECT_TUPLE_TUPLE_STRING {

    /**
     * Returns a collection holding the intersection tuple, or an empty collection when the tuples
     * have no point in common on some interval attribute. The non-interval attributes are taken
     * from tuple. argumentValues is scratch for the operator calls.
     * 
     * @param interval_operators per interval attribute (NameIdentifier), the map of its interval
     *        operators by name, as built by IntervalMapsForHeading
     */
    public static Collection computeRangeIntersectionForSamePartitionTuples(TupleBuffer tuple, TupleBuffer other, Map interval_operators, LinkedList argumentValues) {
        // The result holds either zero tuples or one tuple.
        Collection resultTuples = new LinkedList();
        // A copy, so replacing interval values below leaves tuple's own map unchanged.
        Map tupleMap = new HashMap(tuple.getAttributeIdentifierValueMap());
        for (Iterator itInterVals = interval_operators.entrySet().iterator(); itInterVals.hasNext();) {
            Map.Entry entry = (Map.Entry) itInterVals.next();
            NameIdentifier f = (NameIdentifier) entry.getKey();
            Map operators = (Map) entry.getValue();
            // The operators read their arguments by position, so the shared list is cleared before
            // each call.
            argumentValues.clear();
            argumentValues.addLast(tuple.valueBuffer(f));
            argumentValues.addLast(other.valueBuffer(f));
            ValueBuffer intersect = ((OperatorImplementation_V0104) operators.get("IINTERSECT")).executeOperator(argumentValues); //$NON-NLS-1$
            argumentValues.clear();
            // The list now holds only the intersection, which is the one argument ISEMPTYINTERVAL
            // takes.
            argumentValues.addLast(intersect);
            // One attribute without common points makes the tuples disjoint.
            if (DbmsBooleanImplementation.getJavaBoolean(((OperatorImplementation_V0104) operators.get("ISEMPTYINTERVAL")).executeOperator(argumentValues))) //$NON-NLS-1$
                return resultTuples;
            // Written only after the emptiness check has passed.
            tupleMap.put(f, intersect);
        }
        // Reached only when every interval attribute overlaps. With no interval attributes, this
        // is a copy of tuple.
        resultTuples.add(new TupleBuffer(true, tupleMap));
        return resultTuples;
    }

    /**
     * Not meant to be instantiated; only the static method is used.
     */
    private RANGEINTERSECT_TUPLE_TUPLE_STRING() {}
}

/*
 * Orders tuples attribute by attribute, in the insertion order of a map from attribute to a
 * comparison operator, then falls back to the relvar and tuple ids of their locations. For each
 * attribute whose values differ, the operator is run on the pair in both argument orders. A true
 * result in the first order gives 1, in the second order gives -1, and if neither holds, the next
 * attribute decides. The key attributes passed to the superclass are the map's keys in the same
 * order.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * A helper class that can compare tuples based on an ordered set of 
 * attributes, falling back to the ordering of the tuple locations. 
 */
final class TupleOrdering extends KeyValueExtractor implements Comparator {
    /**
     * The insertion order sets the priority of the attributes.
     */
    private LinkedHashMap orderingMap = new LinkedHashMap();

    /**
     * Create for a comparator Map with a mapping from an
     * attribute to the less-than operator on that attribute.
     * @param orderingMap the map (insertion ordered)
     */
    TupleOrdering(LinkedHashMap orderingMap) {
        // Copying the keys into a LinkedHashSet keeps the key attributes in the same order as the
        // operator map.
        super(new LinkedHashSet(orderingMap.keySet()));
        this.orderingMap = orderingMap;
    }

    /**
     * True exactly when the first key attribute is in filter: the scan counts key attributes in
     * order and stops at the first one filter lacks. Example: keys A, B, C with filter {A, C} give
     * a count of 1 and true; filter {B, C} gives 0 and false.
     */
    @Override
    boolean matchesSets(Set filter, Set sorting) {
        int sz = 0;
        HashSet others = new HashSet();
        Iterator it = getKeyAttributes().iterator();
        scan:
        while(it.hasNext()) {
            NameIdentifier att = (NameIdentifier) it.next();
            if(filter.contains(att)) {
                others.add(att);
                sz++;
            } else {
                break scan;
            }
        }
        return sz > 0 ? true : false;
    }

    /**
     * @return the mapping from attribute to operator
     */
    final LinkedHashMap getOrderingMap() {
        return orderingMap;
    }

    /**
     * Compares only the first sz attributes, in map order, from plain attribute maps, with no
     * location fallback. A result of 0 means those attributes did not decide, and an sz of 0 or
     * less returns 0 at once.
     */
    int compareFirstAttributes(Map t1avm, Map t2avm, int sz) {
        int i = 0;
        LinkedList args = new LinkedList();
        Map.Entry me;
        NameIdentifier id;
        OperatorImplementation_V0104 impl;
        ValueBuffer v1, v2;
        Iterator it = orderingMap.entrySet().iterator();
        while (it.hasNext() && i < sz) {
            me = (Map.Entry) it.next();
            id = (NameIdentifier) me.getKey();
            impl = (OperatorImplementation_V0104) me.getValue();
            i++;
            v1 = (ValueBuffer) t1avm.get(id);
            v2 = (ValueBuffer) t2avm.get(id);
            // Equal values skip the operator calls. The arguments list is cleared and reused for
            // each call.
            if (!v1.equals(v2)) {
                args.clear();
                args.addLast(v1);
                args.addLast(v2);
                if (DbmsBooleanImplementation.getJavaBoolean(impl.executeOperator(args))) {
                    return 1;
                }
                args.clear();
                args.addLast(v2);
                args.addLast(v1);
                if (DbmsBooleanImplementation.getJavaBoolean(impl.executeOperator(args))) {
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * Falls back to compareIds on the locations, which returns 0 only for the same relvar and
     * tuple ids, so tuples at distinct locations never compare as equal.
     */
    public int compareTuples(ValueBlob t1, ValueBlob t2) {
        LinkedList args = new LinkedList();
        Map.Entry me; 
        NameIdentifier id;
        OperatorImplementation_V0104 impl;
        ValueBuffer v1, v2;
        Iterator it = orderingMap.entrySet().iterator();
        while (it.hasNext()) {
            me = (Map.Entry) it.next();
            id = (NameIdentifier) me.getKey();
            impl = (OperatorImplementation_V0104) me.getValue();
            // Values come from each blob's cached map for the current transaction, fetched anew
            // for every attribute.
            Transaction tx = ServerEngine.getCurrentTransaction();
            v1 = (ValueBuffer) t1.getCachedMap(tx).get(id);
            v2 = (ValueBuffer) t2.getCachedMap(tx).get(id);
            if (!v1.equals(v2)) {
                args.clear();
                args.addLast(v1);
                args.addLast(v2);
                if (DbmsBooleanImplementation.getJavaBoolean(impl.executeOperator(args))) {
                    return 1;
                }
                args.clear();
                args.addLast(v2);
                args.addLast(v1);
                if (DbmsBooleanImplementation.getJavaBoolean(impl.executeOperator(args))) {
                    return -1;
                }
            }
        }
        // as a last ditch effort also order by tuple number
        return t1.getLocation().compareIds(t2.getLocation());
    }

    /**
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be ValueBlob instances; any other type throws ClassCastException.
        return compareTuples((ValueBlob) o1, (ValueBlob) o2);
    }
}

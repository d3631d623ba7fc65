/*
 * Filter that accepts a tuple when a single join pass, run with the tuple's key attributes bound
 * as extra parameters, yields a relation that contains that same tuple.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Set;

class ConditionByCopy implements Filter {
    private Heading2 scope;
    private Operator2 operatorSource;
    private IntersectableHashMap keyMap;
    private IntersectableHashMap keyValues;

    ConditionByCopy(Operator2 operatorSource2, IntersectableHashMap keyMap2, IntersectableHashMap keyValues2, Heading2 scope2) {
        this.operatorSource = operatorSource2;
        this.keyMap = keyMap2;
        this.keyValues = keyValues2;
        this.scope = scope2;
    }

    @Override
    public boolean accept(Tuple2 tuple, Transaction transaction, IntersectableMap mapA, IntersectableMap mapB) {
        IntersectableHashMap intersectableHashMap;
        if (mapA == null) {
            intersectableHashMap = new IntersectableHashMap();
        } else {
            intersectableHashMap = new IntersectableHashMap(mapA);
        }
        // Each key attribute K is bound under the name __CK with the tuple's value, in a new map
        // seeded from mapA, or an empty one when mapA is null.
        for (String next : (Set<String>) this.keyMap.keySet()) {
            intersectableHashMap.put("__C" + next, tuple.attributeValue(next));
        }
        return NestedFixpointJoin.joinOnce(intersectableHashMap, this.scope, transaction, this.keyValues, this.keyMap, this.operatorSource).containsTuple(tuple);
    }

    @Override
    public long count() {
        // Cost estimate is nine times the source operator's cardinality, e.g. 100 rows give 900.
        return this.operatorSource.getCardinality() * 9;
    }
}

/*
 * Accepts a tuple when the relation computed from the stored source for the given transaction
 * contains it. Both maps are ignored, and count reports zero.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

final class ContainsTupleCondition implements Condition {
    private ComputedRelation relvarSource;

    ContainsTupleCondition(ComputedRelation relvarSource2) {
        this.relvarSource = relvarSource2;
    }

    @Override
    public boolean accept(Restriction t, Transaction trans, IntersectableMap argumentMap, IntersectableMap localVars) {
        return this.relvarSource.computeRelation(trans).containsTuple(t);
    }

    @Override
    public long count() {
        return 0;
    }
}

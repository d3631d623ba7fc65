/*
 * Accepts a tuple only when both of two expressions' membership checks accept it, asking the check
 * with the lower reported cost first so the costlier one runs only for tuples that pass it.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Map;

class ConjunctiveTupleFilter implements SimpleMembershipCheck {
    private static final double COST_WEIGHT = 0.85;
    
    private TupleMembershipCheck cheaper, costlier;
    ConjunctiveTupleFilter(BaseExpression e1, BaseExpression e2, Transaction cx) {
        TupleMembershipCheck idx1 = e1.openCursor(cx);
        TupleMembershipCheck idx2 = e2.openCursor(cx);
        // On equal costs the second expression's check counts as the cheaper one.
        boolean firstIsCheaper = (idx1.getCost(cx) < idx2.getCost(cx));
        cheaper = firstIsCheaper ? idx1 : idx2;
        costlier = firstIsCheaper ? idx2 : idx1;
    }
    @Override
    public boolean contains2(TupleBuffer t, Transaction cx, Map m) {
        if (cheaper.contains2(t, cx, m)) {
            if (costlier.contains2(t, cx, m)) return true;
            else return false;
        }
        else return false;
    }
    @Override
    public long getCost(Transaction cx) {
        // Example: costs 100 and 200 give 100 + (long)(0.85 × 200) = 270.
        return cheaper.getCost(cx) + (long) (COST_WEIGHT * costlier.getCost(cx));
    }
}

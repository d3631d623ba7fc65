/*
 * Membership check for an extended relation. A tuple belongs only if recomputing its extension
 * attributes from the tuple itself gives the same tuple, and the tuple without those attributes
 * satisfies the inner predicate. An EmptyIntervalException during recomputation counts as not a
 * member. The cost is the inner predicate's cost.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.MyMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class ExtendTupleFilter implements SimpleMembershipCheck {
    private TupleMembershipCheck innerPredicate;
    private Heading heading;
    private HashMap extensionValues;
    private ExpressionContext evaluationContext;

    ExtendTupleFilter(HashMap extensionValues, Heading heading, TupleMembershipCheck innerPredicate, ExpressionContext evaluationContext) {
        this.extensionValues = extensionValues;
        this.heading = heading;
        this.innerPredicate = innerPredicate;
        this.evaluationContext = evaluationContext;
    }

    @Override
    public boolean contains2(TupleBuffer tb, Transaction tx, Map operatorMap) {

        try {
            TupleBuffer recomputed = ExtendFactory.extendWithIntervalCheck(tb, extensionValues, heading, operatorMap, tx, evaluationContext);
            // A mismatch means a stored extension value differs from the computed one, so the
            // tuple cannot belong.
            if (!recomputed.equals(tb))
                return false;
        }
        catch (EmptyIntervalException e) {
            return false;
        }

        Set attributesToRemoveSet = extensionValues.keySet();

        tb = new TupleBuffer(MyMap.minus(tb.getAttributeIdentifierValueMap(), attributesToRemoveSet), 0);
        return innerPredicate.contains2(tb, tx, operatorMap);
    }

    @Override
    public long getCost(Transaction tx) {
        return this.innerPredicate.getCost(tx);
    }

}

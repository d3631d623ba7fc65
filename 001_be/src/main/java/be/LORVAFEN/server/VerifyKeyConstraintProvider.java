/*
 * Returns a set holding one VerifyKeyConstraintAction for each tuple produced by evaluating the
 * impacted-constraints expression in the given action context.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;

import java.util.HashSet;
import java.util.Set;

final class VerifyKeyConstraintProvider
        extends TupleSetExtractor
{

    @Override
    Set extract(Relation defaultBody, ActionContext atx)
    {
        HashSet hs = new HashSet();

        for (Tuple tuple : (Iterable<Tuple>) ImpactedConstraintsHolder.getImpactedConstraints().evaluate(atx, null, null))
        {
            Tuple2 def = (Tuple2) tuple;
            hs.add(new VerifyKeyConstraintAction(def));
        }

        return hs;
    }

}

/*
 * Turns every tuple of the relation into a VerifyKeyConstraintAction and collects them in a
 * HashSet. The action context is ignored, and an empty relation gives an empty set.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class KeyConstraintChecker extends TupleSetExtractor {
    KeyConstraintChecker() {
    }

    @Override
    Set buildConstraintSet(Relation tupleSet, ActionContext context) {
        HashSet result = new HashSet();
        Iterator it = tupleSet.iterator();
        while (it.hasNext()) {
            result.add(new VerifyKeyConstraintAction((Restriction) ((Tuple) it.next())));
        }
        return result;
    }
}

/*
 * Wraps every tuple of the given relation in an AddTupleIndexAction and returns them as a set. The
 * layout context is not used, and each tuple must be a Tuple2.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;

import java.util.HashSet;
import java.util.Set;

final class AddTupleIndexActionFactory extends TupleSetExtractor {
    AddTupleIndexActionFactory() {
    }

    @Override
    Set collectActions(Relation relation, ActionContext layout) {
        Iterable<Tuple> relation2 = (Iterable<Tuple>) relation;
        HashSet set = new HashSet();
        for (Tuple tuple : relation2) {
            set.add(new AddTupleIndexAction((Tuple2) tuple));
        }
        return set;
    }
}

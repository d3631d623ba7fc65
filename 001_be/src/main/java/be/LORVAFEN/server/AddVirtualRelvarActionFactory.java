/*
 * Wraps every tuple of the given relation in an AddVirtualRelvarAction and returns them as a set.
 * The layout context is not used, and each tuple must be a Tuple2.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;

import java.util.HashSet;
import java.util.Set;

final class AddVirtualRelvarActionFactory extends TupleSetExtractor {
    AddVirtualRelvarActionFactory() {
    }

    @Override
    Set collectActions(Relation relation, ActionContext layout) {
        Iterable<Tuple> relation2 = (Iterable<Tuple>) relation;
        HashSet set = new HashSet();
        for (Tuple next : relation2) {
            set.add(new AddVirtualRelvarAction((Tuple2) next));
        }
        return set;
    }
}

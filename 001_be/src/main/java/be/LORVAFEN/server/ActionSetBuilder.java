/*
 * Turns each tuple of a source relation into two actions, a record restructuring and a move of an
 * attribute value into a resource file, and collects them in one set.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class ActionSetBuilder extends TupleSetExtractor {
    ActionSetBuilder() {
    }

    @Override // be.LORVAFEN.server.TupleSetExtractor
    Set buildActions(Relation source, ActionContext context) {
        // A HashSet, so actions that compare equal are kept only once.
        HashSet set = new HashSet();
        Iterator it = source.iterator();
        while (it.hasNext()) {
            Tuple2 tuple = (Tuple2) ((Tuple) it.next());
            set.add(new RestructureRecordAction(tuple, 2));
            set.add(new MoveAttributeValueIntoResourceFileAction(tuple));
        }
        return set;
    }
}

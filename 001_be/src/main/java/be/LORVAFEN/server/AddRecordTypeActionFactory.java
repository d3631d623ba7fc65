/*
 * Turns each tuple of a relation into an AddRecordTypeAction, pairing it with every current row of
 * the relvar named by its RELVARNAME attribute, and returns the actions as a set.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;

import java.util.HashSet;
import java.util.Set;

final class AddRecordTypeActionFactory extends TupleSetExtractor {
    AddRecordTypeActionFactory() {
    }

    @Override
    Set collectActions(Relation relation, ActionContext layout) {
        Iterable<Tuple> relation2 = (Iterable<Tuple>) relation;
        HashSet set = new HashSet();
        for (Tuple next : relation2) {
            IndexSpace relvarEntry = layout.getRelvarEntry(((Tuple2) next).attributeValue("RELVARNAME"));
            // A RELVARNAME with no relvar entry gets a Relation built from null, so an action is
            // still created.
            Relation selectAll = relvarEntry != null ? relvarEntry.selectAll(layout) : new Relation(null);
            set.add(new AddRecordTypeAction((Tuple2) next, selectAll));
        }
        return set;
    }
}

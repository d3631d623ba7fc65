/*
 * Turns a collection of tuples into a set of actions, one AddTupleConstraintAction for each tuple,
 * for the rule that owns this producer.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class AddTupleConstraintActionFactory extends SetProducer {

    /**
     * @see be.LORVAFEN.server.SetProducer#select(java.util.Collection, be.LORVAFEN.server.ClientSession)
     */
    @Override
    Set select(Collection passed, ClientSession sess) {
        // Each element must be a TupleBuffer or the cast throws. Empty input yields an empty set,
        // and the HashSet holds no element twice by equals.
        HashSet ret = new HashSet();
        Iterator it = passed.iterator();
        while (it.hasNext()) {
            TupleBuffer tb = (TupleBuffer)it.next();
            ret.add(new AddTupleConstraintAction(tb));
        }
        return ret;
    }
}

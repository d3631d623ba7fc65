/*
 * Turns each tuple of a relation into a DeleteIndexAction and returns them as a set; extract
 * delegates to createDeleteActions without using the action context.
 */
package be.LORVAFEN.server;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class DeleteActionFactory extends TupleSetExtractor {

    @Override
    Set extract(Relation set, ActionContext act) {
        return createDeleteActions(set, act);
    }

    Set createDeleteActions(Relation set, ActionContext act) {
        HashSet ret = new HashSet();
        Iterator ti = set.iterator();
        while (ti.hasNext()) {
            Tuple2 a = (Tuple2) ti.next();
            ret.add(new DeleteIndexAction(a));
        }
        return ret;
    }
}

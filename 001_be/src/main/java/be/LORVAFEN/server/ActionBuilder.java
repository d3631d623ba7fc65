package be.LORVAFEN.server;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class is a tuple handler which creates an index addition action for each tuple in a given relation value.
 * 
 *
 */
final class ActionBuilder extends TupleSetExtractor {

	/**
	 * This method creates the actions from a relation value.
	 * 
	 * @param v
	 *            the relation value that has to be processed.
	 * @param ctx
	 *            the current context.
	 * @return a set of actions obtained from the relation value.
	 */
	@Override
	Set extract(Relation v, ActionContext ctx) {
		// This is a hash set, so actions that are equal collapse. An empty relation yields an
		// empty set.
		HashSet r = new HashSet();
		Iterator iter = v.iterator();
		while (iter.hasNext()) {
			ServerTuple t = (ServerTuple) iter.next();
			// One index addition action is created per tuple.
			r.add(new AddIndexAction(t));
		}
		return r;
	}
}

/*
 * Turns each tuple of a relation into a DeleteTupleIndexAction and returns them in a new set; an
 * empty relation gives an empty set.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class DeleteIndexActionFactory extends TupleSetExtractor {

    @Override
    Set createActions(Relation t, ActionContext acontext) {
		HashSet set = new HashSet();
		Iterator it = t.iterator();
		while ( it.hasNext() ) {
	    	Tuple tuple = (Tuple) it.next();
			set.add(new DeleteTupleIndexAction((Tuple2)tuple));
		}
		return set;
    }
}

/*
 * Turns each tuple of a collection into one AddRecordTypeAction. The relvar named by the tuple's
 * RELVARNAME attribute is looked up in the session, and all of its current entries are paired with
 * the tuple.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class AddRecordTypeActionFactory extends SetProducer {

	@Override
	Set select(Collection collection, ClientSession session) {
		// An empty collection gives an empty set; every element must be a TupleBuffer, or the cast
		// below throws ClassCastException.
		Set actions = new HashSet();
		Iterator i = collection.iterator();
		while (i.hasNext()) {
			TupleBuffer t = (TupleBuffer)i.next();
			Set existingTuples;
			StoredRelvar relvar = session.getStoredRelvar(NameIdentifier.get(t.valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I)));
			// The relvar may not exist. In that case the action gets an empty tuple set.
			if (relvar != null) {
				existingTuples = relvar.getAllEntries(session);
			} else {
				existingTuples = new HashSet();
			}
			actions.add(new AddRecordTypeAction(t, existingTuples));
		}
		return actions;
	}

}

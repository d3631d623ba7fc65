/*
 * Turns each deleted tuple buffer in a collection into its own delete-virtual-relvar action and
 * returns them as a set; the session argument is not used.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A factory for DeleteVirtualRelvarAction objects, one for each tuple.
 */
final class DeleteVirtualRelvarFactory extends SetProducer {
	@Override
	Set select(Collection a_deletedTuples,
		ClientSession a_context) {
		HashSet result = new HashSet();

		for (Iterator i = a_deletedTuples.iterator(); i.hasNext();) {
			// Every element must be a TupleBuffer, or the cast throws ClassCastException.
			TupleBuffer aTuple = (TupleBuffer)i.next();
			result.add(new DeleteVirtualRelvarAction(aTuple));
		}

		return result;
	}

}

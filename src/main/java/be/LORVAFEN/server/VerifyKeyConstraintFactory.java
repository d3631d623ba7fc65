/*
 * Wraps each given tuple in a VerifyKeyConstraintAction. Empty input yields an empty set.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Creates a VerifyKeyConstraintAction for each given tuple.
 */
final class VerifyKeyConstraintFactory extends SetProducer {

	@Override
	Set select(Collection inserts, ClientSession clientSession) {
		Set result = new HashSet();
		// Each element must be a TupleBuffer; any other type fails the cast with
		// ClassCastException.
		for (Object insert : inserts) {
			result.add(new VerifyKeyConstraintAction((TupleBuffer) insert));
		}
		return result;
	}
}

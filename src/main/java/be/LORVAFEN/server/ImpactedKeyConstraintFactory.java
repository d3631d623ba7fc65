/*
 * Produces one VerifyKeyConstraintAction for each tuple that the cached IMPACTEDCONSTRAINTS query
 * returns in the given session.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Creates a VerifyKeyConstraintAction for each tuple returned by the IMPACTEDCONSTRAINTS query.
 */
final class ImpactedKeyConstraintFactory extends SetProducer {

	/**
	 * The inserted tuples are ignored, and the query runs with a null context. Duplicate actions
	 * collapse only as far as their equals allows.
	 */
	@Override
	Set select(Collection inserts, ClientSession session) {
		Set result = new HashSet();
		for (Object impactedTuple : ((RelationBuffer) ImpactedConstraints.getImpactedConstraints()
				.evaluate(session, null)).getTupleBufferCollection()) {
			result.add(new VerifyKeyConstraintAction((TupleBuffer) impactedTuple));
		}
		return result;
	}
}

/*
 * Adapts a ComputedRelationVariable into a tuple source: each evaluation asks the owner to compute
 * its tuple set again and wraps the result in a RelationBuffer.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;

import java.util.Map;

final class ComputedRelationSource extends TupleCollectionExpression {
	private ComputedRelationVariable owner;
	ComputedRelationSource(ComputedRelationVariable owner) {
		this.owner=owner;
	}
	public TupleCollectionBuffer evaluateToTuples(
			Transaction ec, Map c) {
		return new RelationBuffer(owner.computeTuples(ec));
	}
	public long count(Transaction ec) {
		return 0;
	}

}

/*
 * Accepts a tuple when the index space condition contains it in the given transaction, ignoring
 * the update and insert maps; count is the condition's preferred cardinality.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

class RestrictionPredicate implements TupleVisitor {

	private IndexSpace condition;

	RestrictionPredicate(final IndexSpace condition) {
		this.condition = condition;
	}

	@Override
	public boolean accept(Tuple2 data, Transaction t, IntersectableMap currentUpdate, IntersectableMap inserts) {
		return condition.containsTuple(data, t);
	}

	@Override
	public long count() {
		return condition.getPreferredCardinality();
	}

}

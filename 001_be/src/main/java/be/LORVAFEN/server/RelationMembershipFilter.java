/*
 * Accepts a tuple when it belongs to a relation built from a source operator, then renamed and
 * joined to a heading. The source is planned once but evaluated again on every accept call.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

/**
 * Checks if the tuple matches any of the included tuples
 */
class RelationMembershipFilter implements Filter {
	
	private Operator2 inner;
	private boolean valid = true;
	private Heading2 heading;
	private IntersectableHashMap renameFrom;
	private IntersectableHashMap renameTo;
	
	RelationMembershipFilter(RelationOperator possSource, IntersectableHashMap renameFrom, IntersectableHashMap renameTo, Heading2 heading, Transaction tx) {
		try {
			// Plans over all the source heading attributes with an ordered result factory. A
			// ConstraintViolationException2 here marks the filter invalid, after which accept
			// answers false and count answers 0.
			inner = possSource.createOperator(possSource.getHeading().keySet(), new AttributeSet(), true, tx, RelationFactory.ORDERED_FACTORY);
		}
		catch (ConstraintViolationException2 cve) {
			valid = false;
		}
		this.renameFrom = renameFrom;
		this.renameTo = renameTo;
		this.heading = heading;
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.server.Filter#accept(be.LORVAFEN.server.Tuple2, be.LORVAFEN.server.Transaction, be.LORVAFEN.util.IntersectableMap, be.LORVAFEN.util.IntersectableMap)
	 */
	@Override
	public boolean accept(Tuple2 t, Transaction tx, IntersectableMap values, IntersectableMap constraintNames) {
		if (valid == false) {
			return false;
		}

		Relation r = (Relation) inner.buildRelation(tx, values, constraintNames);
		// The rename maps and heading are applied before the membership test, so t is compared
		// against the renamed, joined relation.
		r = RelationRestriction.join(r, renameFrom, renameTo, heading);

		return r.containsTuple(t);
	}

	/* (non-Javadoc)
	 * @see be.LORVAFEN.server.Filter#count()
	 */
	@Override
	public long count() {
		if (valid == false) {
			return 0;
		}
		return inner.getCardinality();
	}	
}

/*
 * Combines two selections with AND and runs the one with the lower estimated count first, so the
 * second is consulted only for tuples the first accepts.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

class ConjunctiveFilter implements Filter {

	private static final double COST_WEIGHT = 0.85;
	
	private TupleVisitor cheaperFilter;
	private TupleVisitor costlierFilter;
	
	ConjunctiveFilter(RelationOperator left, RelationOperator right, Transaction tx) {
		TupleVisitor l = left.buildSelection(tx);
		TupleVisitor r = right.buildSelection(tx);
		
		// On equal counts the right selection counts as the cheaper one.
		boolean leftIsCheaper = l.count() < r.count();
		
		cheaperFilter = leftIsCheaper ? l : r;
		costlierFilter = leftIsCheaper ? r : l;		
	}
	
	@Override
	public boolean accept(Tuple2 t, Transaction tx, IntersectableMap values, IntersectableMap constraintNames) {
		return (cheaperFilter.accept(t, tx, values, constraintNames) && costlierFilter.accept(t, tx, values, constraintNames));
	}

	@Override
	public long count() {
		// Estimate example: counts of 40 and 100 give 40 + (long)(0.85 * 100) = 125.
		return cheaperFilter.count() + (long) (COST_WEIGHT * costlierFilter.count());
	}
}

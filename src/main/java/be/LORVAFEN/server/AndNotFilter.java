package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Map;

class AndNotFilter implements SimpleMembershipCheck {
	private static final double COST_WEIGHT = 0.85;
	private TupleMembershipCheck p1;
	private TupleMembershipCheck p2;
	/**
	 * Fixed at construction; later cost changes do not reorder the tests.
	 */
	private boolean p1LessNp2;
	
	AndNotFilter(final TupleMembershipCheck evaluatedRight, final TupleMembershipCheck evaluatedLeft, final Transaction boundRelations) {
		super();
		p1 = evaluatedRight;
		p2 = evaluatedLeft;
		p1LessNp2 = evaluatedRight.getCost(boundRelations) < evaluatedLeft.getCost(boundRelations);
	}

	/**
	 * Tests the cheaper index first.
	 */
	public boolean contains2(final TupleBuffer probe, Transaction boundRelations, Map buffers) {
		// Both branches compute "in p1 and not in p2". Only the order differs, so that &&
		// short-circuits on the cheaper index.
		return p1LessNp2 ? p1.contains2(probe, boundRelations, 
				buffers) && !p2.contains2(probe, boundRelations, 
						buffers) : !p2.contains2(probe, boundRelations, buffers) &&  p1.contains2(probe, boundRelations, buffers);
	}

	public long getCost(Transaction boundRelations) {
		// Costs 100 (p1) and 200 (p2) give 100 + (long)(0.85 * 200) = 270.
		return p1LessNp2 ? p1.getCost(boundRelations) + (long) (COST_WEIGHT * p2.getCost(boundRelations))
				: p2.getCost(boundRelations) + (long) (COST_WEIGHT * p1.getCost(boundRelations));
	}
}

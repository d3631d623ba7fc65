package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Map;

class AndNotFilter implements SimpleMembershipCheck {
	private static final double COST_WEIGHT = 0.85;
	private TupleMembershipCheck included;
	private TupleMembershipCheck excluded;
	/**
	 * Fixed at construction; later cost changes do not reorder the tests.
	 */
	private boolean includedIsCheaper;
	
	AndNotFilter(final TupleMembershipCheck evaluatedRight, final TupleMembershipCheck evaluatedLeft, final Transaction boundRelations) {
		super();
		included = evaluatedRight;
		excluded = evaluatedLeft;
		includedIsCheaper = evaluatedRight.getCost(boundRelations) < evaluatedLeft.getCost(boundRelations);
	}

	/**
	 * Tests the cheaper index first.
	 */
	public boolean contains2(final TupleBuffer probe, Transaction boundRelations, Map buffers) {
		// Both branches compute "in included and not in excluded". Only the order differs, so
		// that && short-circuits on the cheaper index.
		return includedIsCheaper ? included.contains2(probe, boundRelations, 
				buffers) && !excluded.contains2(probe, boundRelations, 
						buffers) : !excluded.contains2(probe, boundRelations, buffers) &&  included.contains2(probe, boundRelations, buffers);
	}

	public long getCost(Transaction boundRelations) {
		// Costs 100 (included) and 200 (excluded) give 100 + (long)(0.85 * 200) = 270.
		return includedIsCheaper ? included.getCost(boundRelations) + (long) (COST_WEIGHT * excluded.getCost(boundRelations))
				: excluded.getCost(boundRelations) + (long) (COST_WEIGHT * included.getCost(boundRelations));
	}
}

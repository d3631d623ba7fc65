package be.LORVAFEN.server;

import java.util.Set;

/**
 * Owned operator whose cost is its estimated cost.
 */
abstract class OwnedIndexOperator extends OwnedOperator implements CostEstimable {
	OwnedIndexOperator(Index owner, Set attributes) {
		super(owner, attributes);
	}

	abstract long estimateRows();

	/**
	 * Cost is the estimated cost from CostEstimable.
	 */
	@Override
	final long getCost() {
		return this.estimateCost();
	}

	@Override
	void prepare(AttributeSet context) {
		// default does nothing.
	}
}

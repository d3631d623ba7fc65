/*
 * Singleton relvar-assignment handler that differs from its base class only by reporting itself as
 * not distinct.
 */
package be.LORVAFEN.server;

final class NonDistinctAggregate extends AbstractRelvarAssignment {
	
	private static CommandHandler INSTANCE = new NonDistinctAggregate();

	static CommandHandler getInstance() {
		return INSTANCE;
	}

	private NonDistinctAggregate() {
		/* intentionally empty */
	}
	
	@Override
	boolean isDistinct() {
		return false;
	}
	
}

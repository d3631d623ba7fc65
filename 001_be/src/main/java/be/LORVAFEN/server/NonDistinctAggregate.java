/*
 * Provides a single shared aggregation, created eagerly, that reports itself as not distinct.
 */
package be.LORVAFEN.server;

final class NonDistinctAggregate extends BaseAggregation
{
	private static Aggregation instance = new NonDistinctAggregate();
	
	private NonDistinctAggregate()
	{
	}

	static Aggregation getInstance()
	{
		return instance;
	}
	
	boolean isDistinct()
	{
		return false;
	}
}

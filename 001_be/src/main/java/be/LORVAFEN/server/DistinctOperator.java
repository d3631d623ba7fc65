/*
 * Singleton AbstractAssignment variant whose only change is that isDistinct answers true; callers
 * share one instance.
 */
package be.LORVAFEN.server;

final class DistinctOperator extends AbstractAssignment
{
	private static CommandHandler instance=new DistinctOperator();
	static CommandHandler getInstance() 
	{
		return instance;
	}

	private DistinctOperator()
	{
	}
	@Override
	boolean isDistinct()
	{
		return true;
	}
}

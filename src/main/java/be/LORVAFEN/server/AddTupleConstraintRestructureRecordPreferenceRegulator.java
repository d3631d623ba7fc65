/*
 * Reports a record restructure as MUST_PRECEDE a tuple-constraint addition on the same relvar;
 * pairs on different relvars get NO_PREFERENCE.
 */
package be.LORVAFEN.server;

final class AddTupleConstraintRestructureRecordPreferenceRegulator extends ResolutionStrategy
{
	@Override
	ReplacementPreference resolveOrdered(DependentTask first, DependentTask second, Waiter waiter)
	{
		RestructureRecordAction firstAction = (RestructureRecordAction) first;
		AddTupleConstraintAction secondAction = (AddTupleConstraintAction) second;
		ReplacementPreference result = ReplacementPreference.NO_PREFERENCE;   
		if (firstAction.getRelvarName().equals(secondAction.getRelvarName()))
		{
			result = ReplacementPreference.MUST_PRECEDE;
		}
		return result;	
	}
	
	@Override
	boolean canResolveFirst(DependentTask first)
	{
		// Only a RestructureRecordAction is accepted as the first task, the same type that
		// resolveOrdered casts it to.
		if (first instanceof RestructureRecordAction)
		{
			return true;
		}
		return false;
	}
}

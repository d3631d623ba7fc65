/*
 * Reports a tuple-constraint addition as MUST_FOLLOW a record-type deletion on the same relvar,
 * and NO_PREFERENCE for any other pair.
 */
package be.LORVAFEN.server;

final class AddTupleConstraintDeleteRecordTypePreferenceRegulator extends ResolutionStrategy
{
	@Override
	ReplacementPreference resolveOrdered(DependentTask first, DependentTask second, Waiter waiter)
	{
		AddTupleConstraintAction firstAction = (AddTupleConstraintAction) first;
		DeleteRecordTypeAction secondAction = (DeleteRecordTypeAction) second;
		ReplacementPreference result = ReplacementPreference.NO_PREFERENCE;   
		if (firstAction.getRelvarName().equals(secondAction.getRelvarName()))
		{
			result = ReplacementPreference.MUST_FOLLOW;                                       
		}
		return result;	
	}
	
	@Override
	boolean canResolveFirst(DependentTask first)
	{
		// Only an AddTupleConstraintAction is accepted as the first task, which matches the cast
		// in resolveOrdered.
		if (first instanceof AddTupleConstraintAction)
		{
			return true;
		}
		return false;
	}
}

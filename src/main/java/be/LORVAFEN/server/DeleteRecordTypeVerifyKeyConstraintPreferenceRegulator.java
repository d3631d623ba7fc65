/*
 * Reports a key-constraint verification as MUST_FOLLOW a record-type deletion on the same relvar,
 * and NO_PREFERENCE otherwise.
 */
package be.LORVAFEN.server;

final class DeleteRecordTypeVerifyKeyConstraintPreferenceRegulator extends ResolutionStrategy
{
	@Override
	ReplacementPreference resolveOrdered(DependentTask first, DependentTask second, Waiter waiter)
	{
		VerifyKeyConstraintAction firstAction = (VerifyKeyConstraintAction) first;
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
		// Only a VerifyKeyConstraintAction can be the first task, which matches the cast in
		// resolveOrdered.
		return (first instanceof VerifyKeyConstraintAction);
	}
}

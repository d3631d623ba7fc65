/*
 * Reports an attribute addition as MUST_FOLLOW a record-type deletion when both name the same
 * relvar by exact string match; any other pair gets NO_PREFERENCE.
 */
package be.LORVAFEN.server;

final class AddRelvarAttributeDeleteRecordTypePreferenceRegulator extends ResolutionStrategy
{
	@Override
	ReplacementPreference resolveOrdered(DependentTask first, DependentTask second, Waiter waiter)
	{
		AddRelvarAttributeAction firstAction = (AddRelvarAttributeAction) first;
		DeleteRecordTypeAction secondAction = (DeleteRecordTypeAction) second;
		ReplacementPreference result = ReplacementPreference.NO_PREFERENCE;   
		if (secondAction.getRelvarName().equals(firstAction.getRelvarName()))
		{
			result = ReplacementPreference.MUST_FOLLOW;                                       
		}
		return result;	
	}
	
	@Override
	boolean canResolveFirst(DependentTask first)
	{
		// Any first task is accepted except a DeleteRecordTypeAction.
		if (first instanceof DeleteRecordTypeAction)
		{
			return false;
		}
		return true;
	}
}

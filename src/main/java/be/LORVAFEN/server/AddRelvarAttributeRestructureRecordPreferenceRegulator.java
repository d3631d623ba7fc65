/*
 * Reports an attribute addition as MUST_FOLLOW a record restructure of the same relvar, and any
 * other pair as NO_PREFERENCE.
 */
package be.LORVAFEN.server;

final class AddRelvarAttributeRestructureRecordPreferenceRegulator extends ResolutionStrategy
{	
	@Override
	ReplacementPreference resolveOrdered(DependentTask first, DependentTask second, Waiter waiter)
	{
		AddRelvarAttributeAction firstAction = (AddRelvarAttributeAction) first;
		RestructureRecordAction secondAction = (RestructureRecordAction) second;
		ReplacementPreference result = ReplacementPreference.NO_PREFERENCE;   
		// Only the relvar names are compared here; record types play no part.
		if (secondAction.getRelvarName().equals(firstAction.getRelvarName()))
		{
			result = ReplacementPreference.MUST_FOLLOW;
		}
		return result;	
	}
	
	@Override
	boolean canResolveFirst(DependentTask first)
	{
		// Every first task is accepted except a RestructureRecordAction.
		if (first instanceof RestructureRecordAction)
		{
			return false;
		}
		return true;
	}
}

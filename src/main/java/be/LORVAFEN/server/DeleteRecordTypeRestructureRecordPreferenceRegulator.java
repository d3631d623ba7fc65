/*
 * Reports a record restructure as REPLACED_BY a record-type deletion of the same record type in
 * the same relvar; otherwise the result is NO_PREFERENCE.
 */
package be.LORVAFEN.server;

final class DeleteRecordTypeRestructureRecordPreferenceRegulator extends ResolutionStrategy
{
	@Override
	ReplacementPreference resolveOrdered(DependentTask first, DependentTask second, Waiter waiter)
	{
		RestructureRecordAction firstAction = (RestructureRecordAction) first;
		DeleteRecordTypeAction secondAction = (DeleteRecordTypeAction) second;
		ReplacementPreference result = ReplacementPreference.NO_PREFERENCE;   
		if (firstAction.getRelvarName().equals(secondAction.getRelvarName()))
		{
			// A matching relvar is not enough on its own; record type names R1 and R2 in the same
			// relvar still give NO_PREFERENCE.
			if (firstAction.getRecordTypeName().equals(secondAction.getRecordTypeName()))
			{
				result = ReplacementPreference.REPLACED_BY;
			}
		}
		return result;	
	}
	
	@Override
	boolean canResolveFirst(DependentTask first)
	{
		if (first instanceof RestructureRecordAction)
		{
			return true;
		}
		return false;
	}
}

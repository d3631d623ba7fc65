/*
 * Reports moving attribute values into a resource file as MUST_PRECEDE a record-type deletion on
 * the same relvar; other pairs get NO_PREFERENCE.
 */
package be.LORVAFEN.server;

final class DeleteRecordTypeMoveAttributeValueIntoResourceFilePreferenceRegulator extends ResolutionStrategy
{
	@Override
	ReplacementPreference resolveOrdered(DependentTask first, DependentTask second, Waiter waiter)
	{
		MoveAttributeValueIntoResourceFileAction firstAction = (MoveAttributeValueIntoResourceFileAction) first;
		DeleteRecordTypeAction secondAction = (DeleteRecordTypeAction) second;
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
		// Only a MoveAttributeValueIntoResourceFileAction is accepted as the first task, the same
		// type that resolveOrdered casts it to.
		if (first instanceof MoveAttributeValueIntoResourceFileAction)
		{
			return true;
		}
		return false;
	}
}

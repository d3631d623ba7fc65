package be.LORVAFEN.server;

/**
 * Here the restructure action is the first argument. Same relvar and record type: the restructure is
 * replaced by the addition, which stores the records of the new record type.
 */
final class AddRecordTypeRestructureRecordPreferenceRegulator extends ResolutionStrategy
{
    @Override
    ReplacementPreference resolveOrdered(DependentTask first, DependentTask second, Waiter waiter)
    {
        RestructureRecordAction restructureRecordAction = (RestructureRecordAction)first;
        AddRecordTypeAction addRecordTypeAction = (AddRecordTypeAction)second;

        if (restructureRecordAction.getRelvarName().equals(addRecordTypeAction.getRelvarName()) && restructureRecordAction.getRecordTypeName().equals(addRecordTypeAction.getRecordTypeName()))
            return ReplacementPreference.REPLACED_BY;
        else
            return ReplacementPreference.NO_PREFERENCE;
    }

    @Override
    boolean canResolveFirst(DependentTask action)
    {
        return (action instanceof RestructureRecordAction);
    }
}

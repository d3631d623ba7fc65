/*
 * Orders a record type addition against a relvar attribute addition. compute answers MUST_PRECEDE
 * when both name the same relvar, and NO_PREFERENCE otherwise. canResolveFirst accepts only an
 * AddRecordTypeAction, the type the first argument is cast to.
 */
package be.LORVAFEN.server;

final class AddRecordTypeAddRelvarAttributePreferenceRegulator extends ResolutionStrategy
{
    @Override
    ReplacementPreference resolveOrdered(DependentTask first, DependentTask second, Waiter waiter)
    {
        AddRecordTypeAction addRecordTypeAction = (AddRecordTypeAction)first;
        AddRelvarAttributeAction addRelvarAttributeAction = (AddRelvarAttributeAction)second;

        if (addRecordTypeAction.getRelvarName().equals(addRelvarAttributeAction.getRelvarName()))
            return ReplacementPreference.MUST_PRECEDE;
        else
            return ReplacementPreference.NO_PREFERENCE;
    }

    @Override
    boolean canResolveFirst(DependentTask action)
    {
        return (action instanceof AddRecordTypeAction);
    }
}

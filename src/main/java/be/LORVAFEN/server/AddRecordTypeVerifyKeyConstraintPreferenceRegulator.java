/*
 * Here the key constraint check is the first argument and the record type addition the second.
 * compute answers MUST_FOLLOW when both name the same relvar and NO_PREFERENCE otherwise.
 * canResolveFirst accepts only a VerifyKeyConstraintAction.
 */
package be.LORVAFEN.server;

final class AddRecordTypeVerifyKeyConstraintPreferenceRegulator extends ResolutionStrategy
{
    @Override
    ReplacementPreference resolveOrdered(DependentTask first, DependentTask second, Waiter waiter)
    {
        VerifyKeyConstraintAction verifyKeyConstraintAction = (VerifyKeyConstraintAction)first;
        AddRecordTypeAction addRecordTypeAction = (AddRecordTypeAction)second;

        if (verifyKeyConstraintAction.getRelvarName().equals(addRecordTypeAction.getRelvarName()))
            return ReplacementPreference.MUST_FOLLOW;
        else
            return ReplacementPreference.NO_PREFERENCE;
    }

    @Override
    boolean canResolveFirst(DependentTask action)
    {
        return (action instanceof VerifyKeyConstraintAction);
    }
}

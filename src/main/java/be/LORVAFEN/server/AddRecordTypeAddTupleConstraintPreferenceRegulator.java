/*
 * Orders a record type addition against a tuple constraint addition. compute answers MUST_PRECEDE
 * when both name the same relvar, otherwise NO_PREFERENCE. Record type names are not compared.
 * canResolveFirst accepts only an AddRecordTypeAction.
 */
package be.LORVAFEN.server;

final class AddRecordTypeAddTupleConstraintPreferenceRegulator extends ResolutionStrategy
{
    @Override
    ReplacementPreference resolveOrdered(DependentTask first, DependentTask second, Waiter waiter)
    {
        AddRecordTypeAction addRecordTypeAction = (AddRecordTypeAction)first;
        AddTupleConstraintAction addTupleConstraintAction = (AddTupleConstraintAction)second;

        if (addRecordTypeAction.getRelvarName().equals(addTupleConstraintAction.getRelvarName()))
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

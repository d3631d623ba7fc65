package be.LORVAFEN.server;

/**
 * Matches on relvar alone; every tuple constraint on that relvar gets MUST_PRECEDE from the record
 * type addition.
 */
final class AddRecordTypeAddTupleConstraintPreferenceRegulator extends JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        AddRecordTypeAction addRecordTypeAction = (AddRecordTypeAction)first;
        AddTupleConstraintAction addTupleConstraintAction = (AddTupleConstraintAction)second;

        if (addRecordTypeAction.getRelvarName().equals(addTupleConstraintAction.getRelvarName()))
            return Preference.MUST_PRECEDE;
        else
            return Preference.NO_PREFERENCE;
    }

    @Override
    boolean canEvaluateFirst(Action action)
    {
        return (action instanceof AddRecordTypeAction);
    }
}

package be.LORVAFEN.server;

/**
 * The key check is the first argument; same relvar gives MUST_FOLLOW, whatever the record type.
 */
final class AddRecordTypeVerifyKeyConstraintPreferenceRegulator extends JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        VerifyKeyConstraintAction verifyKeyConstraintAction = (VerifyKeyConstraintAction)first;
        AddRecordTypeAction addRecordTypeAction = (AddRecordTypeAction)second;

        if (verifyKeyConstraintAction.getRelvarName().equals(addRecordTypeAction.getRelvarName()))
            return Preference.MUST_FOLLOW;
        else
            return Preference.NO_PREFERENCE;
    }

    @Override
    boolean canEvaluateFirst(Action action)
    {
        return (action instanceof VerifyKeyConstraintAction);
    }
}

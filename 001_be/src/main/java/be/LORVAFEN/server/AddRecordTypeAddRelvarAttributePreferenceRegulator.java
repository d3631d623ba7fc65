package be.LORVAFEN.server;

/**
 * Matches on relvar alone; the record type addition gets MUST_PRECEDE against any attribute
 * addition there.
 */
final class AddRecordTypeAddRelvarAttributePreferenceRegulator extends JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        AddRecordTypeAction addRecordTypeAction = (AddRecordTypeAction)first;
        AddRelvarAttributeAction addRelvarAttributeAction = (AddRelvarAttributeAction)second;

        if (addRecordTypeAction.getRelvarName().equals(addRelvarAttributeAction.getRelvarName()))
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

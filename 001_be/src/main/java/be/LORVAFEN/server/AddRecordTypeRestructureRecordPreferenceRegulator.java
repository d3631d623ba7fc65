package be.LORVAFEN.server;

/**
 * Here the restructure action is the first argument. Same relvar and record type gives REPLACES.
 */
final class AddRecordTypeRestructureRecordPreferenceRegulator extends JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        RestructureRecordAction restructureRecordAction = (RestructureRecordAction)first;
        AddRecordTypeAction addRecordTypeAction = (AddRecordTypeAction)second;

        if (restructureRecordAction.getRelvarName().equals(addRecordTypeAction.getRelvarName()) && restructureRecordAction.getRecordTypeName().equals(addRecordTypeAction.getRecordTypeName()))
            return Preference.REPLACES;
        else
            return Preference.NO_PREFERENCE;
    }

    @Override
    boolean canEvaluateFirst(Action action)
    {
        return (action instanceof RestructureRecordAction);
    }
}

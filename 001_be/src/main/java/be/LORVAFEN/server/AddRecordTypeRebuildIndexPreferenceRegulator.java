/*
 * Orders a record type addition against an index rebuild. If both name the same relvar, compute
 * returns MUST_PRECEDE, otherwise NO_PREFERENCE. Record type and index names are not compared.
 * canEvaluateFirst accepts only an AddRecordTypeAction.
 */
package be.LORVAFEN.server;

final class AddRecordTypeRebuildIndexPreferenceRegulator extends JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        AddRecordTypeAction addRecordTypeAction = (AddRecordTypeAction)first;
        RebuildIndexAction rebuildIndexAction = (RebuildIndexAction)second;

        if (addRecordTypeAction.getRelvarName().equals(rebuildIndexAction.getRelvarName()))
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

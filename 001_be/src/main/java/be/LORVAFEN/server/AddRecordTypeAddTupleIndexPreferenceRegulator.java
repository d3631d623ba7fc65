/*
 * Folds a record type addition into a tuple index addition on the same relvar and record type. On
 * a match, compute first marks the record type action as needing a rebuild and then returns
 * REPLACED_BY. compute therefore changes its first argument as well as answering. Any other pair
 * gets NO_PREFERENCE.
 */
package be.LORVAFEN.server;

final class AddRecordTypeAddTupleIndexPreferenceRegulator extends JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        AddRecordTypeAction addRecordTypeAction = (AddRecordTypeAction)first;
        AddTupleIndexAction addTupleIndexAction = (AddTupleIndexAction)second;

        if (addRecordTypeAction.getRelvarName().equals(addTupleIndexAction.getRelvarName())
            && addRecordTypeAction.getRecordTypeName().equals(addTupleIndexAction.getRecordTypeName())) {
            addRecordTypeAction.markRebuildRequired();
            return Preference.REPLACED_BY;
        }
        else
            return Preference.NO_PREFERENCE;
    }

    @Override
    boolean canEvaluateFirst(Action action)
    {
        return (action instanceof AddRecordTypeAction);
    }
}

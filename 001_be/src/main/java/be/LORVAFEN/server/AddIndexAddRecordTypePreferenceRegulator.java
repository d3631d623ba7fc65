/*
 * Orders an index addition against a record type addition. compute answers MUST_FOLLOW only when
 * both name the same relvar and the same record type, and NO_PREFERENCE otherwise.
 * canEvaluateFirst accepts only an AddIndexAction, the type compute casts its first argument to.
 */
package be.LORVAFEN.server;

final class AddIndexAddRecordTypePreferenceRegulator extends JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        AddIndexAction addIndexAction = (AddIndexAction)first;
        AddRecordTypeAction addRecordTypeAction = (AddRecordTypeAction)second;

        if (addIndexAction.getRelvarName().equals(addRecordTypeAction.getRelvarName()) && addIndexAction.getRecordTypeName().equals(addRecordTypeAction.getRecordTypeName()))
            return Preference.MUST_FOLLOW;
        else
            return Preference.NO_PREFERENCE;
    }

    @Override
    boolean canEvaluateFirst(Action action)
    {
        return (action instanceof AddIndexAction);
    }
}

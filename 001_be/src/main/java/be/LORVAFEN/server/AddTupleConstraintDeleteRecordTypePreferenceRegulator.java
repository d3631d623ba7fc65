/*
 * Orders a tuple constraint addition against a record type deletion. Only relvar names are
 * compared: equal gives MUST_FOLLOW, anything else NO_PREFERENCE. canEvaluateFirst accepts only an
 * AddTupleConstraintAction, matching the cast of the first argument.
 */
package be.LORVAFEN.server;

final class AddTupleConstraintDeleteRecordTypePreferenceRegulator extends JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        AddTupleConstraintAction addTupleConstraintAction = (AddTupleConstraintAction)first;
        DeleteRecordTypeAction deleteRecordTypeAction = (DeleteRecordTypeAction)second;

        if (addTupleConstraintAction.getRelvarName().equals(deleteRecordTypeAction.getRelvarName()))
            return Preference.MUST_FOLLOW;
        else
            return Preference.NO_PREFERENCE;
    }

    @Override
    boolean canEvaluateFirst(Action action)
    {
        return (action instanceof AddTupleConstraintAction);
    }
}

/*
 * Orders an index addition against a tuple constraint addition. Only the relvar names are
 * compared: if they are equal compute returns MUST_PRECEDE, otherwise NO_PREFERENCE.
 * canEvaluateFirst accepts only an AddIndexAction, matching the cast of the first argument.
 */
package be.LORVAFEN.server;

final class AddIndexAddTupleConstraintPreferenceRegulator extends JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        AddIndexAction addIndexAction = (AddIndexAction)first;
        AddTupleConstraintAction addTupleConstraintAction = (AddTupleConstraintAction)second;

        if (addIndexAction.getRelvarName().equals(addTupleConstraintAction.getRelvarName()))
            return Preference.MUST_PRECEDE;
        else
            return Preference.NO_PREFERENCE;
    }

    @Override
    boolean canEvaluateFirst(Action action)
    {
        return (action instanceof AddIndexAction);
    }
}

/*
 * Orders a tuple constraint addition against an index rebuild. compute returns MUST_FOLLOW when
 * both name the same relvar, otherwise NO_PREFERENCE. canEvaluateFirst accepts only an
 * AddTupleConstraintAction as the first argument.
 */
package be.LORVAFEN.server;

final class AddTupleConstraintRebuildIndexPreferenceRegulator extends JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        AddTupleConstraintAction addTupleConstraintAction = (AddTupleConstraintAction)first;
        RebuildIndexAction rebuildIndexAction = (RebuildIndexAction)second;

        if (addTupleConstraintAction.getRelvarName().equals(rebuildIndexAction.getRelvarName()))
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

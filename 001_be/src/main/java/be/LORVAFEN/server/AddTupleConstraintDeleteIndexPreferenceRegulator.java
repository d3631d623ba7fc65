/*
 * Orders a tuple constraint addition against an index deletion. compute answers MUST_FOLLOW when
 * both name the same relvar, otherwise NO_PREFERENCE, and no index name is compared.
 * canEvaluateFirst accepts only an AddTupleConstraintAction.
 */
package be.LORVAFEN.server;

final class AddTupleConstraintDeleteIndexPreferenceRegulator extends JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        AddTupleConstraintAction addTupleConstraintAction = (AddTupleConstraintAction)first;
        DeleteIndexAction deleteIndexAction = (DeleteIndexAction)second;

        if (addTupleConstraintAction.getRelvarName().equals(deleteIndexAction.getRelvarName()))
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

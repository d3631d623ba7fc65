/*
 * Orders an index addition against a record restructuring. compute returns MUST_FOLLOW only when
 * both actions name the same relvar and the same record type, otherwise NO_PREFERENCE.
 * canEvaluateFirst accepts only an AddIndexAction, the type compute casts first to.
 */
package be.LORVAFEN.server;

final class AddIndexRestructureRecordPreferenceRegulator extends JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        AddIndexAction addIndexAction = (AddIndexAction)first;
        RestructureRecordAction restructureRecordAction = (RestructureRecordAction)second;

        if (addIndexAction.getRelvarName().equals(restructureRecordAction.getRelvarName()) && addIndexAction.getRecordTypeName().equals(restructureRecordAction.getRecordTypeName()))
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

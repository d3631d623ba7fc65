/*
 * Lets an index rebuild take the place of an index addition. When the relvar name and the index
 * name both match, compute returns REPLACED_BY, otherwise NO_PREFERENCE. canEvaluateFirst accepts
 * only an AddIndexAction as the first argument.
 */
package be.LORVAFEN.server;

final class AddIndexRebuildIndexPreferenceRegulator extends JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        AddIndexAction addIndexAction = (AddIndexAction)first;
        RebuildIndexAction rebuildIndexAction = (RebuildIndexAction)second;

        if (addIndexAction.getRelvarName().equals(rebuildIndexAction.getRelvarName()) && addIndexAction.getIndexName().equals(rebuildIndexAction.getIndexName()))
            return Preference.REPLACED_BY;
        else
            return Preference.NO_PREFERENCE;
    }

    @Override
    boolean canEvaluateFirst(Action action)
    {
        return (action instanceof AddIndexAction);
    }
}

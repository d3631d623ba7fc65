/*
 * Orders an index addition against a tuple index addition. When the relvar name and the index name
 * both match, compute returns MUST_PRECEDE, otherwise NO_PREFERENCE. canEvaluateFirst accepts only
 * an AddIndexAction, which is the type the first argument is cast to.
 */
package be.LORVAFEN.server;

final class AddIndexAddTupleIndexPreferenceRegulator extends be.LORVAFEN.server.JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        AddIndexAction addIndexAction = (AddIndexAction)first;
        AddTupleIndexAction addTupleIndexAction = (AddTupleIndexAction)second;

        if (addIndexAction.getRelvarName().equals(addTupleIndexAction.getRelvarName()) && addIndexAction.getIndexName().equals(addTupleIndexAction.getIndexName()))
            return Preference.MUST_PRECEDE;
        else
            return Preference.NO_PREFERENCE;
    }

    @Override
    boolean canEvaluateFirst(Action rule)
    {
        return (rule instanceof AddIndexAction);
    }
}

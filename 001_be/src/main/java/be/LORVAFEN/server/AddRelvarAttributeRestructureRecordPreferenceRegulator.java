/*
 * Orders a relvar attribute addition against a record restructuring. compute answers MUST_FOLLOW
 * when the restructuring names the same relvar, whatever its record type, and NO_PREFERENCE for
 * every other pair. canEvaluateFirst checks the type of the first argument.
 */
package be.LORVAFEN.server;

final class AddRelvarAttributeRestructureRecordPreferenceRegulator extends JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        AddRelvarAttributeAction addRelvarAttributeAction = (AddRelvarAttributeAction)first;
        RestructureRecordAction restructureRecordAction = (RestructureRecordAction)second;

        if (restructureRecordAction.getRelvarName().equals(addRelvarAttributeAction.getRelvarName()))
            return Preference.MUST_FOLLOW;
        else
            return Preference.NO_PREFERENCE;
    }

    @Override
    boolean canEvaluateFirst(Action action)
    {
        // Only an AddRelvarAttributeAction may be the first argument.
        if (action instanceof AddRelvarAttributeAction)
            return true;
        else
            return false;
    }
}

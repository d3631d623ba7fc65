/*
 * Orders an index addition against a key constraint check on the same relvar. Only relvar names
 * are compared: equal names give MUST_PRECEDE, and any other pair gives NO_PREFERENCE.
 * canEvaluateFirst accepts only an AddIndexAction.
 */
package be.LORVAFEN.server;

final class AddIndexVerifyKeyConstraintPreferenceRegulator extends JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        AddIndexAction addIndexAction = (AddIndexAction)first;
        VerifyKeyConstraintAction verifyKeyConstraintAction = (VerifyKeyConstraintAction)second;

        if (addIndexAction.getRelvarName().equals(verifyKeyConstraintAction.getRelvarName()))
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

/*
 * Orders a relvar attribute addition against a record type deletion. compute answers MUST_FOLLOW
 * when the two relvar names are equal, and NO_PREFERENCE otherwise. The record type name of the
 * deletion plays no part. Apart from the relvar name, nothing else is compared.
 */
package be.LORVAFEN.server;

final class AddRelvarAttributeDeleteRecordTypePreferenceRegulator extends JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        AddRelvarAttributeAction addRelvarAttributeAction = (AddRelvarAttributeAction)first;
        DeleteRecordTypeAction deleteRecordTypeAction = (DeleteRecordTypeAction)second;

        if (deleteRecordTypeAction.getRelvarName().equals(addRelvarAttributeAction.getRelvarName()))
            return Preference.MUST_FOLLOW;
        else
            return Preference.NO_PREFERENCE;
    }

    @Override
    boolean canEvaluateFirst(Action action)
    {
        // Only an AddRelvarAttributeAction may be the first argument.
        if (!(action instanceof AddRelvarAttributeAction))
            return false;
        else
            return true;
    }
}

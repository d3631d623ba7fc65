/*
 * Pairs an index addition with an index deletion by storage location rather than by relvar.
 * compute returns MUST_FOLLOW when the file name Values are equal and the storage space ids match,
 * otherwise NO_PREFERENCE. canEvaluateFirst accepts only an AddIndexAction.
 */
package be.LORVAFEN.server;

final class AddIndexDeleteIndexPreferenceRegulator extends JoinOperator
{
    @Override
    Preference compute(Action first, Action second, PreferenceContext context)
    {
        AddIndexAction addIndexAction = (AddIndexAction)first;
        DeleteIndexAction deleteIndexAction = (DeleteIndexAction)second;

        if (addIndexAction.getFileName().equals(deleteIndexAction.getFileName()) && addIndexAction.getStorageSpaceID() == deleteIndexAction.getStorageSpaceID())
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

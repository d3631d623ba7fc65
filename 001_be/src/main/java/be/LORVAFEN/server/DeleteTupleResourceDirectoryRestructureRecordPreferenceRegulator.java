/*
 * Orders a RestructureRecordAction (first) against a DeleteTupleResourceDirectoryAction (second):
 * on the same relvar the restructure should run before the directory is emptied, a soft preference
 * rather than a must.
 */
package be.LORVAFEN.server;

final class DeleteTupleResourceDirectoryRestructureRecordPreferenceRegulator extends JoinOperator {

	@Override
	Preference compute(Action a0, Action a1, PreferenceContext context) {
		final RestructureRecordAction r = (RestructureRecordAction) a0;
		final DeleteTupleResourceDirectoryAction d = (DeleteTupleResourceDirectoryAction) a1;
		if (r.getRelvarName().equals(d.getRelvarName())) {
			return Preference.FIRST_SHOULD_PRECEDE;
		}
		return Preference.NO_PREFERENCE;
	}

	@Override
	boolean canEvaluateFirst(Action action) {
		if (action instanceof RestructureRecordAction) {
			return true;
		}
		return false;
	}
}

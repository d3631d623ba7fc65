/*
 * Orders a DeleteIndexAction (first) against a RebuildIndexAction (second): the rebuild must run
 * first when relvar and index names both match, and otherwise no order is asked for.
 */
package be.LORVAFEN.server;

final class DeleteIndexRebuildIndexPreferenceRegulator extends JoinOperator {

	@Override
	Preference compute(Action a0, Action a1, PreferenceContext context) {
		final DeleteIndexAction d0 = (DeleteIndexAction) a0;
		final RebuildIndexAction r1 = (RebuildIndexAction) a1;
		if (d0.getRelvarName().equals(r1.getRelvarName()) && d0.getIndexName().equals(r1.getIndexName())) {
			return Preference.SECOND_MUST_PRECEDE;
		}
		return Preference.NO_PREFERENCE;
	}

	@Override
	boolean canEvaluateFirst(Action action) {
		if (action instanceof DeleteIndexAction) {
			return true;
		}
		return false;
	}
}

/*
 * Marks two rebuilds of the same index on the same relvar for combining; any other pair gets no
 * preference.
 */
package be.LORVAFEN.server;

final class RebuildIndexRebuildIndexPreferenceRegulator extends JoinOperator {

	@Override
	Preference compute(Action actionToKeep, Action actionToAbort, PreferenceContext preferenceContext) {
		final RebuildIndexAction action1 = (RebuildIndexAction)actionToKeep;
		final RebuildIndexAction action2 = (RebuildIndexAction)actionToAbort;
		// Both relvar name and index name must match; the same relvar with different indexes gives
		// no preference.
		if (action1.getRelvarName().equals(action2.getRelvarName()) && action1.getIndexName().equals(action2.getIndexName())) {
			return Preference.COMBINE;
		} else {
			return Preference.NO_PREFERENCE;
		}
	}

	@Override
	boolean canEvaluateFirst(Action action) {
		if (action instanceof RebuildIndexAction) {
			return true;
		}
		return false;
	}

}

/*
 * Keeps a key-constraint verification over an index rebuild when both name the same relvar;
 * otherwise neither is preferred.
 */
package be.LORVAFEN.server;

final class RebuildIndexVerifyKeyConstraintPreferenceRegulator extends JoinOperator {

	@Override
	Preference compute(Action actionToKeep, Action actionToAbort, PreferenceContext preferenceContext) {
		final VerifyKeyConstraintAction action1 = (VerifyKeyConstraintAction)actionToKeep;
		final RebuildIndexAction action2 = (RebuildIndexAction)actionToAbort;
		if (action1.getRelvarName().equals(action2.getRelvarName())) {
			return Preference.PREFER_FIRST;
		} else {
			return Preference.NO_PREFERENCE;
		}
	}

	@Override
	boolean canEvaluateFirst(Action action) {
		// True only for VerifyKeyConstraintAction, matching compute's first cast.
		if (action instanceof VerifyKeyConstraintAction) {
			return true;
		}
		return false;
	}

}

/*
 * Chooses between a restructure-record action and an attribute-move action: on the same relvar the
 * restructure is kept, and on different relvars neither is preferred.
 */
package be.LORVAFEN.server;

final class MoveAttributeValueIntoResourceFileRestructureRecordPreferenceRegulator extends JoinOperator {

	@Override
	Preference compute(Action actionToKeep, Action actionToAbort, PreferenceContext preferenceContext) {
		// The casts assume compute is only called with this pair of types; any other type throws
		// ClassCastException.
		final RestructureRecordAction action1 = (RestructureRecordAction)actionToKeep;
		final MoveAttributeValueIntoResourceFileAction action2 = (MoveAttributeValueIntoResourceFileAction)actionToAbort;
		if (action1.getRelvarName().equals(action2.getRelvarName())) {
			return Preference.PREFER_FIRST;
		} else {
			return Preference.NO_PREFERENCE;
		}
	}

	@Override
	boolean canEvaluateFirst(Action action) {
		// True only for RestructureRecordAction, the type compute casts its first argument to.
		if (action instanceof RestructureRecordAction) {
			return true;
		}
		return false;
	}

}

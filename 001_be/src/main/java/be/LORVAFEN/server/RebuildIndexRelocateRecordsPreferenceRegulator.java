/*
 * Refuses to order a relocate-records action and an index rebuild on the same relvar, throwing
 * PreferenceConflictException error 464 with the record type, index and relvar names. On different
 * relvars it returns no preference.
 */
package be.LORVAFEN.server;

final class RebuildIndexRelocateRecordsPreferenceRegulator extends JoinOperator {

	@Override
	Preference compute(Action actionToKeep, Action actionToAbort, PreferenceContext preferenceContext) throws PreferenceConflictException {
		final RelocateRecordsAction action1 = (RelocateRecordsAction)actionToKeep;
		final RebuildIndexAction action2 = (RebuildIndexAction)actionToAbort;
		if (action1.getRelvarName().equals(action2.getRelvarName())) {
			throw new PreferenceConflictException(464L, new String[] {action1.getRecordTypeName(), action2.getIndexName(), action1.getRelvarName()});
		} else {
			return Preference.NO_PREFERENCE;
		}
	}

	@Override
	boolean canEvaluateFirst(Action action) {
		// True only for RelocateRecordsAction, matching the cast applied to compute's first
		// argument.
		if (action instanceof RelocateRecordsAction) {
			return true;
		}
		return false;
	}

}

/*
 * Orders a RelocateRecordsAction (first) against a DeleteRecordTypeAction (second): when relvar
 * and record type names both match, the record type deletion should run first, a preference weaker
 * than a must.
 */
package be.LORVAFEN.server;

final class DeleteRecordTypeRelocateRecordsPreferenceRegulator extends JoinOperator {

	@Override
	Preference compute(Action a0, Action a1, PreferenceContext context) {
		final RelocateRecordsAction r0 = (RelocateRecordsAction) a0;
		final DeleteRecordTypeAction r1 = (DeleteRecordTypeAction) a1;
		if (r0.getRelvarName().equals(r1.getRelvarName()) && r0.getRecordTypeName().equals(r1.getRecordTypeName())) {
			return Preference.SECOND_SHOULD_PRECEDE;
		}
		else {
			return Preference.NO_PREFERENCE;
		}
	}

	@Override
	boolean canEvaluateFirst(Action action) {
		if (action instanceof RelocateRecordsAction) {
			return true;
		}
		return false;
	}
}

/*
 * Orders a RestructureRecordAction (first) against a DeleteRecordTypeAction (second): matching
 * relvar and record type names mean the deletion should run first; any mismatch leaves no
 * preference.
 */
package be.LORVAFEN.server;

final class DeleteRecordTypeRestructureRecordPreferenceRegulator extends JoinOperator {

	@Override
	Preference compute(Action a0, Action a1, PreferenceContext context) {
		final RestructureRecordAction r0 = (RestructureRecordAction) a0;
		final DeleteRecordTypeAction r1 = (DeleteRecordTypeAction) a1;
		if (r0.getRelvarName().equals(r1.getRelvarName()) && r0.getRecordTypeName().equals(r1.getRecordTypeName())) {
			return Preference.SECOND_SHOULD_PRECEDE;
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

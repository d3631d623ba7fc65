/*
 * Orders a DeleteRecordTypeAction (first) against a DeleteTupleIndexAction (second): on a matching
 * relvar and record type name the tuple index deletion must run first; otherwise there is no
 * preference.
 */
package be.LORVAFEN.server;

final class DeleteRecordTypeDeleteTupleIndexPreferenceRegulator extends JoinOperator {

	@Override
	Preference compute(Action a0, Action a1, PreferenceContext context) {
		final DeleteRecordTypeAction d0 = (DeleteRecordTypeAction) a0;
		final DeleteTupleIndexAction d1 = (DeleteTupleIndexAction) a1;
		if (d0.getRelvarName().equals(d1.getRelvarName()) && d0.getRecordTypeName().equals(d1.getRecordTypeName())) {
			return Preference.SECOND_MUST_PRECEDE;
		}
		return Preference.NO_PREFERENCE;
	}

	@Override
	boolean canEvaluateFirst(Action action) {
		if (action instanceof DeleteRecordTypeAction) {
			return true;
		}
		return false;
	}
}

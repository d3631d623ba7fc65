/*
 * Orders a DeleteIndexAction (first) against a DeleteTupleIndexAction (second): when both name the
 * same relvar and record type, the second must run first; canEvaluateFirst admits only the type
 * that a0 is cast to.
 */
package be.LORVAFEN.server;

final class DeleteIndexDeleteTupleIndexPreferenceRegulator extends JoinOperator {

	@Override
	Preference compute(Action a0, Action a1, PreferenceContext context) {
		final DeleteIndexAction d0 = (DeleteIndexAction) a0;
		final DeleteTupleIndexAction d1 = (DeleteTupleIndexAction) a1;
		if (d0.getRelvarName().equals(d1.getRelvarName()) && d0.getRecordTypeName().equals(d1.getRecordTypeName())) {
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

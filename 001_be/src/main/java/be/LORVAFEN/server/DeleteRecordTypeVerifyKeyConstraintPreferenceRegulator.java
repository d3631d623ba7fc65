/*
 * Orders a VerifyKeyConstraintAction (first) against a DeleteRecordTypeAction (second): on the
 * same relvar the key check must run first, whatever the record type.
 */
package be.LORVAFEN.server;

final class DeleteRecordTypeVerifyKeyConstraintPreferenceRegulator extends JoinOperator {

	@Override
	Preference compute(Action a0, Action a1, PreferenceContext context) {
		final VerifyKeyConstraintAction v = (VerifyKeyConstraintAction) a0;
		final DeleteRecordTypeAction r = (DeleteRecordTypeAction) a1;
		if (v.getRelvarName().equals(r.getRelvarName())) {
			return Preference.FIRST_MUST_PRECEDE;
		}
		return Preference.NO_PREFERENCE;
	}

	@Override
	boolean canEvaluateFirst(Action action) {
		return action instanceof VerifyKeyConstraintAction;
	}
}

/*
 * Orders a VerifyKeyConstraintAction (first) against a DeleteTupleIndexAction (second): the key
 * check must run first whenever the relvar names match, regardless of index or record type.
 */
package be.LORVAFEN.server;

final class DeleteTupleIndexVerifyKeyConstraintPreferenceRegulator extends JoinOperator {

	@Override
	Preference compute(Action a0, Action a1, PreferenceContext context) {
		final VerifyKeyConstraintAction v = (VerifyKeyConstraintAction) a0;
		final DeleteTupleIndexAction i = (DeleteTupleIndexAction) a1;
		if (v.getRelvarName().equals(i.getRelvarName())) {
			return Preference.FIRST_MUST_PRECEDE;
		}
		return Preference.NO_PREFERENCE;
	}

	@Override
	boolean canEvaluateFirst(Action action) {
		if (action instanceof VerifyKeyConstraintAction) {
			return true;
		}
		return false;
	}
}

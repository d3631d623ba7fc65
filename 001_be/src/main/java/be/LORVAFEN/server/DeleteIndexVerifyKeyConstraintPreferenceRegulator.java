/*
 * Orders a VerifyKeyConstraintAction (first) against a DeleteIndexAction (second): on the same
 * relvar the key check must run before the index is deleted; index names are not compared.
 */
package be.LORVAFEN.server;

final class DeleteIndexVerifyKeyConstraintPreferenceRegulator extends JoinOperator {

	@Override
	Preference compute(Action a0, Action a1, PreferenceContext context) {
		final VerifyKeyConstraintAction v = (VerifyKeyConstraintAction) a0;
		final DeleteIndexAction i = (DeleteIndexAction) a1;
		if (v.getRelvarName().equals(i.getRelvarName())) {
			return Preference.FIRST_MUST_PRECEDE;
		}
		return Preference.NO_PREFERENCE;
	}

	@Override
	boolean canEvaluateFirst(Action action) {
		return action instanceof VerifyKeyConstraintAction;
	}
}

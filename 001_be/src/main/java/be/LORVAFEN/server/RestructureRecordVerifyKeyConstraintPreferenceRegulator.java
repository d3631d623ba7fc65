package be.LORVAFEN.server;

/**
 * A key constraint verification must follow a record restructuring on the same relvar.
 */
final class RestructureRecordVerifyKeyConstraintPreferenceRegulator extends JoinOperator {

	@Override
	Preference compute(Action first, Action second, PreferenceContext context) {
		// The verification is the first argument. Only relvar names are compared, so a restructure
		// of any record type of that relvar forces the order.
		VerifyKeyConstraintAction a = (VerifyKeyConstraintAction) first;
		RestructureRecordAction b = (RestructureRecordAction) second;
		if (a.getRelvarName().equals(b.getRelvarName()))
			return Preference.MUST_FOLLOW;
		return Preference.NO_PREFERENCE;
	}

	@Override
	boolean canEvaluateFirst(Action a) {
		return (a instanceof VerifyKeyConstraintAction);
	}

}

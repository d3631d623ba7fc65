package be.LORVAFEN.server;

final class RestructureRecordVerifyKeyConstraintPreferenceRegulator extends ResolutionStrategy {
	@Override
	ReplacementPreference resolveOrdered(DependentTask t1, DependentTask t2,
			Waiter w) {
		VerifyKeyConstraintAction t1_ = (VerifyKeyConstraintAction)t1;
		RestructureRecordAction t2_ = (RestructureRecordAction)t2;
		if (t1_.getRelvarName().equals(t2_.getRelvarName())) {
			return ReplacementPreference.MUST_FOLLOW;
		}
		return ReplacementPreference.NO_PREFERENCE;
	}

	@Override
	boolean canResolveFirst(DependentTask t1) {
		if (t1 instanceof VerifyKeyConstraintAction) return true;
		return false;
	}
}

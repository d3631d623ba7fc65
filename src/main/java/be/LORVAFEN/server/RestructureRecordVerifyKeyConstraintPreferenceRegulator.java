/*
 * Ordering rule for a new key-constraint verification against a queued record restructure: on the
 * same relvar the verification must follow the restructure, otherwise their order does not matter.
 */
package be.LORVAFEN.server;

final class RestructureRecordVerifyKeyConstraintPreferenceRegulator extends ResolutionStrategy {
	@Override
	ReplacementPreference resolveOrdered(DependentTask newAction, DependentTask existingAction,
			Waiter w) {
		// These casts hold because canResolveFirst accepts only verify actions as the new action.
		VerifyKeyConstraintAction verifyAction = (VerifyKeyConstraintAction)newAction;
		RestructureRecordAction restructureAction = (RestructureRecordAction)existingAction;
		if (verifyAction.getRelvarName().equals(restructureAction.getRelvarName())) {
			return ReplacementPreference.MUST_FOLLOW;
		}
		return ReplacementPreference.NO_PREFERENCE;
	}

	@Override
	boolean canResolveFirst(DependentTask action) {
		if (action instanceof VerifyKeyConstraintAction) return true;
		return false;
	}
}

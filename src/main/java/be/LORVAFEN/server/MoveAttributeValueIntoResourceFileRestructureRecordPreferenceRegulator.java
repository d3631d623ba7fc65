package be.LORVAFEN.server;

final class MoveAttributeValueIntoResourceFileRestructureRecordPreferenceRegulator extends ResolutionStrategy {

	/**
	 * <p>Just a little type check, then we know the subclasses of DependentTask are correct</p>
	 */
	@Override
	ReplacementPreference resolveOrdered(DependentTask firstTask, DependentTask secondTask, Waiter waiter) {
		// we live under the contract that argument 1 has a getRelvarName method and argument 2 does also, the result of both must equal
		RestructureRecordAction incomingAction = (RestructureRecordAction)firstTask;
		// The first cast holds because canResolveFirst accepts only RestructureRecordAction; the
		// second relies on the pairing this regulator is registered for.
		MoveAttributeValueIntoResourceFileAction queuedAction = (MoveAttributeValueIntoResourceFileAction)secondTask;
		
		// Same relvar gives MUST_FOLLOW, the reverse of the directory-clear regulator; other
		// relvars impose no order.
		if(incomingAction.getRelvarName().equals(queuedAction.getRelvarName()))
			return ReplacementPreference.MUST_FOLLOW;
		else
			return ReplacementPreference.NO_PREFERENCE;
	}

	/**
	 * <p>Can only resolve RestructureRecordAction tasks.</p>
	 */
	@Override
	boolean canResolveFirst(DependentTask firstTask) {
		if(firstTask instanceof RestructureRecordAction) {
			return true;
		} else {
			return false;
		}
	}
}

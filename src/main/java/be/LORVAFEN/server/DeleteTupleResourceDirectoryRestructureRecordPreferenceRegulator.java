package be.LORVAFEN.server;

final class DeleteTupleResourceDirectoryRestructureRecordPreferenceRegulator extends ResolutionStrategy {

	/**
	 * <p>Just a little type check, then we know the subclasses of DependentTask are correct</p>
	 */
	@Override
	ReplacementPreference resolveOrdered(DependentTask firstTask, DependentTask secondTask, Waiter waiter) {
		// we live under the contract that argument 1 can be cast to RestructureRecordAction and argument 2 to DeleteTupleResourceDirectoryAction
		RestructureRecordAction incomingAction = (RestructureRecordAction)firstTask;
		// The first cast holds because canResolveFirst accepts only RestructureRecordAction; the
		// second relies on the pairing this regulator is registered for.
		DeleteTupleResourceDirectoryAction queuedAction = (DeleteTupleResourceDirectoryAction)secondTask;
		
		// Order matters only within one relvar: the same name, compared as strings, gives
		// MUST_PRECEDE, any other gives no preference.
		if(incomingAction.getRelvarName().equals(queuedAction.getRelvarName()))
			return ReplacementPreference.MUST_PRECEDE;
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

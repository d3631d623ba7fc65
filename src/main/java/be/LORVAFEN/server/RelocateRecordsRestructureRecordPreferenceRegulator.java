package be.LORVAFEN.server;

/**
 * Specifies the preference when a RestructureRecordAction and a RelocateRecordsAction coincide: if they work on the
 * same relvar and record type, an exception is raised.
 * 
 */
final class RelocateRecordsRestructureRecordPreferenceRegulator extends ResolutionStrategy {

	/**
	 * @param newAction A RestructureRecordAction.
	 * @param existingAction A RelocateRecordsAction.
	 * @param waiter The waiter object in case we decide to make newAction wait for the existing action.
	 * @return ReplacementPreference.NO_PREFERENCE if the two actions work on different relvars or record types.
	 * @throws EngineException If the two actions work on the same relvar and record type.
	 */
	@Override
	ReplacementPreference resolveOrdered( final DependentTask newAction,
																				final DependentTask existingAction,
																				final Waiter waiter )
		throws EngineException
	{
		// newAction must be a RestructureRecordAction and existingAction a RelocateRecordsAction;
		// any other pairing throws ClassCastException.
		final RestructureRecordAction restructureRecordAction = (RestructureRecordAction)newAction;
		final RelocateRecordsAction relocateRecordsAction = (RelocateRecordsAction)existingAction;
		// Both relvar name and record type name must match for the clash; differing in either one
		// lets both actions proceed.
		if ((restructureRecordAction.getRelvarName().equals(relocateRecordsAction.getRelvarName()))
				&& restructureRecordAction.getRecordTypeName().equals(relocateRecordsAction.getRecordTypeName())) {
			// A restructure and a relocation of the same record type cannot be ordered against
			// each other, so the new action is refused with message 463.
			throw new EngineException(
				463L,
				new String[] {
					restructureRecordAction.getRelvarName(), restructureRecordAction.getRelvarName()});
		}
		// Different relvars or record types do not interfere, so neither action is preferred.
		return ReplacementPreference.NO_PREFERENCE;
	}

	/**
	 * @return true iff action's class is RestructureRecordAction.
	 */
	@Override
	boolean canResolveFirst(final DependentTask action) {
		// Only a RestructureRecordAction may come first in this pairing.
		return action instanceof RestructureRecordAction;
	}

}

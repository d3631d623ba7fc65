package be.LORVAFEN.server;

/**
 * Specifies the preference when two RELOCATE RECORDS actions coincide, which is not to execute both.
 * 
 */
final class RelocateRecordsRelocateRecordsPreferenceRegulator extends ResolutionStrategy {

	/**
	 * @param newAction A relocate records action.
	 * @param existingAction Another relocate records action.
	 * @param waiter The waiter object in case we decide to make newAction wait for the existing action.
	 * @return REPLACES if the two actions work on the same relvar and record type; ReplacementPreference.NO_PREFERENCE
	 *         otherwise.
	 */
	@Override
	ReplacementPreference resolveOrdered( final DependentTask newAction,
																				final DependentTask existingAction,
																				final Waiter waiter )
	{
		
		// The casts assume both arguments are RelocateRecordsAction instances; any other task type
		// throws ClassCastException here.
		final RelocateRecordsAction newRelocateRecordsAction = (RelocateRecordsAction)newAction;
		final RelocateRecordsAction existingRelocateRecordsAction = (RelocateRecordsAction)existingAction;
		// Both relvar name and record type name must match, compared as exact strings; a match on
		// only one of them yields no preference.
		if ((newRelocateRecordsAction.getRelvarName().equals(existingRelocateRecordsAction.getRelvarName()))
				&& newRelocateRecordsAction.getRecordTypeName().equals(existingRelocateRecordsAction.getRecordTypeName())) {
			// Two relocations of the same record type on the same relvar count as one, so the new
			// action takes the place of the existing one instead of both running.
			return ReplacementPreference.REPLACES;
		}
		return ReplacementPreference.NO_PREFERENCE;
	}

	/**
	 * @return true iff action's class is RelocateRecordsAction.
	 */
	@Override
	boolean canResolveFirst(final DependentTask action) {
		// The test accepts subclasses too, though RestructureRecordAction-style final classes make
		// this the exact type here.
		return action instanceof RelocateRecordsAction;
	}
}

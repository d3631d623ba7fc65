package be.LORVAFEN.server;

/**
 * Specifies the preference when two RESTRUCTURE RECORD actions work on the same relvar: if they concern the same record
 * type, the new action is merged into the existing one; otherwise an exception is raised.
 * 
 */
final class RestructureRecordRestructureRecordPreferenceRegulator extends ResolutionStrategy {

	/**
	 * @param existingAction A RestructureRecordAction, into which newAction gets merged.
	 * @param newAction Another RestructureRecordAction.
	 * @param waiter The waiter object in case we decide to make newAction wait for the existing action.
	 * @return ReplacementPreference.REPLACES if both work on the same relvar and record type;
	 *         ReplacementPreference.NO_PREFERENCE if they work on different relvars.
	 * @throws EngineException If both work on the same relvar but on different record types.
	 */
	@Override
	ReplacementPreference resolveOrdered( final DependentTask existingAction,
																				final DependentTask newAction,
																				final Waiter waiter )
		throws EngineException
	{
		// Here the first argument is the action merged into and the second the one merged from;
		// other task types throw ClassCastException.
		final RestructureRecordAction existingRestructureRecordAction = (RestructureRecordAction)existingAction;
		final RestructureRecordAction newRestructureRecordAction = (RestructureRecordAction)newAction;
		if ((existingRestructureRecordAction.getRelvarName().equals(newRestructureRecordAction.getRelvarName()))) {
			// Two restructures of different record types in one relvar cannot be combined, so
			// message 383 is raised naming both record types and the relvar.
			if (!(existingRestructureRecordAction.getRecordTypeName().equals(newRestructureRecordAction.getRecordTypeName()))) {
				throw new EngineException(383L, new String[] {existingRestructureRecordAction.getRecordTypeName(),newRestructureRecordAction.getRecordTypeName(),existingRestructureRecordAction.getRelvarName()});
			} else {	
				// The merge must happen before REPLACES is returned, so the attribute names of the
				// new action survive in the existing one.
				existingRestructureRecordAction.mergeFrom(newRestructureRecordAction);
				return ReplacementPreference.REPLACES;						
			}						
		}
		// Restructures of different relvars do not interfere and both proceed.
		return ReplacementPreference.NO_PREFERENCE;
	}

	/**
	 * @return true iff action's class is RestructureRecordAction.
	 */
	@Override
	boolean canResolveFirst( final DependentTask action ) {
		// Only a RestructureRecordAction may come first in this pairing.
		return action instanceof RestructureRecordAction;
	}
}

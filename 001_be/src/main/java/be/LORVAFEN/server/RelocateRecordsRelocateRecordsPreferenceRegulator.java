package be.LORVAFEN.server;

/**
 * Only the first argument's type is checked in canEvaluateFirst; compute casts the second argument
 * without checking it.
 */
final class RelocateRecordsRelocateRecordsPreferenceRegulator extends JoinOperator {

	/**
	 * @param first must be an instance of {@link RelocateRecordsAction}
	 * @param second must be an instance of {@link RelocateRecordsAction}
	 * @return REPLACED_BY if both operate on the same relvar and record type, otherwise NO_PREFERENCE
	 */
	@Override
	Preference compute(Action first, Action second, PreferenceContext context) {
		RelocateRecordsAction a = (RelocateRecordsAction) first;
		RelocateRecordsAction b = (RelocateRecordsAction) second;
		// Names are compared by their escaped external representation, so both actions must render
		// exactly the same text.
		if ((a.getRelvarName().equals(b.getRelvarName())) && (a.getRecordTypeName().equals(b.getRecordTypeName())))
			return Preference.REPLACED_BY;
		return Preference.NO_PREFERENCE;
	}

	@Override
	boolean canEvaluateFirst(Action a) {
		return (a instanceof RelocateRecordsAction);
	}

}

package be.LORVAFEN.server;

/**
 * The first argument is the restructure and the second is the relocation, the opposite of the
 * order in the class name.
 */
final class RelocateRecordsRestructureRecordPreferenceRegulator extends JoinOperator {

	/**
	 * @param first must be an instance of {@link RestructureRecordAction}
	 * @param second must be an instance of {@link RelocateRecordsAction}
	 * @return NO_PREFERENCE
	 * @throws ServerException3 if both operate on the same relvar and record type
	 */
	@Override
	Preference compute(Action first, Action second, PreferenceContext context) throws ServerException3 {
		RestructureRecordAction a = (RestructureRecordAction) first;
		RelocateRecordsAction b = (RelocateRecordsAction) second;
		// A restructure and a relocation of the same relvar and record type are rejected outright
		// with error 463 rather than ordered.
		if ((a.getRelvarName().equals(b.getRelvarName())) && (a.getRecordTypeName().equals(b.getRecordTypeName())))
			throw new ServerException3(463L, new String[]{a.getRelvarName(), a.getRelvarName()});
		return Preference.NO_PREFERENCE;
	}

	@Override
	boolean canEvaluateFirst(Action a) {
		return (a instanceof RestructureRecordAction);
	}

}

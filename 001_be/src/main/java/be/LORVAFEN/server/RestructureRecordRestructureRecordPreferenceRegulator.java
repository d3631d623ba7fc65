package be.LORVAFEN.server;

final class RestructureRecordRestructureRecordPreferenceRegulator extends JoinOperator {

	/**
	 * RestructureRecords for the same relvar and record type are merged.
	 * @param first must be an instance of {@link RestructureRecordAction}
	 * @param second must be an instance of {@link RestructureRecordAction}
	 * @return REPLACED_BY if they operate on the same relvar and record type, otherwise NO_PREFERENCE
	 * @throws ServerException3 if they operate on the same relvar but different record type
	 */
	@Override
	Preference compute(Action first, Action second, PreferenceContext context) throws ServerException3 {
		RestructureRecordAction a = (RestructureRecordAction) first;
		RestructureRecordAction b = (RestructureRecordAction) second;
		// Two restructurings of one relvar must name the same record type; otherwise error 383 is
		// raised.
		if (a.getRelvarName().equals(b.getRelvarName())) {
			if (a.getRecordTypeName().equals(b.getRecordTypeName())) {
				// b's attribute lists are folded into a as a side effect of computing the
				// preference, before REPLACED_BY is returned.
				a.merge(b);
				return Preference.REPLACED_BY;
			} else
				throw new ServerException3(383L, new String[]{a.getRecordTypeName(), b.getRecordTypeName(), a.getRelvarName()});
		}
		return Preference.NO_PREFERENCE;
	}

	@Override
	boolean canEvaluateFirst(Action a) {
		return (a instanceof RestructureRecordAction);
	}

}

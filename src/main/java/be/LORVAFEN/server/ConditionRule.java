package be.LORVAFEN.server;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Entries of meta-type action sets.
 */
abstract class ConditionRule {

	/**
	 * Either filter may be null.
	 */
	ConditionRule(SetProducer primaryFilter, SetProducer secondaryFilter) {
		this.primaryFilter = primaryFilter;
		this.secondaryFilter = secondaryFilter;
	}

	/**
	 * Tasks can be filtered in two ways, with a different task selector for deletions and creations. A null selector
	 * yields an empty set.
	 */
	final Set filter(Collection actions, ChangeKind mode, ClientSession session) {
		// DELETE uses primaryFilter and INSERT uses secondaryFilter. Any other mode, or a null
		// filter, gives a new, mutable, empty set.
		if (mode == ChangeKind.DELETE && primaryFilter != null)
			return primaryFilter.select(actions, session);
		else if (mode == ChangeKind.INSERT && secondaryFilter != null)
			return secondaryFilter.select(actions, session);
		else
			return new HashSet(Arrays.asList(new DependentTask[]{}));
	}

	private SetProducer primaryFilter;

	private SetProducer secondaryFilter;
}

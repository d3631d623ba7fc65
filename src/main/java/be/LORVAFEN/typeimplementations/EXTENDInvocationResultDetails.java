package be.LORVAFEN.typeimplementations;

import java.util.Collection;

public class EXTENDInvocationResultDetails extends RelationalOperatorInvocationResultDetails {
	/**
	 * Hands the heading, the predicate and the used column names (in no order) to the
	 * superclass unchanged.
	 */
	public EXTENDInvocationResultDetails(Heading heading, String predicate, Collection unorderedUsedColumnNames) {
		super(heading, predicate, unorderedUsedColumnNames);
	}
}

package be.LORVAFEN.typeimplementations;

import java.util.Collection;

public class EXTENDInvocationResultDetails extends RelationalOperatorInvocationResultDetails {
	/**
	 * Hands the heading, the added column's name and the used column names (in no order) to the
	 * superclass unchanged.
	 */
	public EXTENDInvocationResultDetails(Heading heading, String newColumnName, Collection unorderedUsedColumnNames) {
		super(heading, newColumnName, unorderedUsedColumnNames);
	}
}

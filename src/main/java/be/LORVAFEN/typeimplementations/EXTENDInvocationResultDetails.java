package be.LORVAFEN.typeimplementations;

import java.util.Collection;

public class EXTENDInvocationResultDetails extends RelationalOperatorInvocationResultDetails {
	/**
	 * Hands the heading, the predicate and the key definitions to the
	 * superclass unchanged.
	 */
	public EXTENDInvocationResultDetails(Heading heading, String predicate, Collection keyDefs) {
		super(heading, predicate, keyDefs);
	}
}

package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Map;

/**
 * Tells whether a tuple belongs to a relation without materialising it. Opened on an expression
 * (openCursor) or found for a relvar in a context (findRelvar); getCost is the estimated number
 * of tuples to look at, used to test the cheaper operand first.
 */
interface TupleMembershipCheck {

	/**
	 * @param tuple the candidate tuple
	 * @param transaction the transaction the relation is read in
	 * @param externalArguments values of the parameters of the expression, or null
	 * @return true if the tuple is a member
	 */
	boolean contains2(TupleBuffer tuple, Transaction transaction, Map externalArguments);

	/**
	 * Compared across operands to choose which one to test first, so implementations must report
	 * on the same scale.
	 */
	long getCost(Transaction transaction);

}

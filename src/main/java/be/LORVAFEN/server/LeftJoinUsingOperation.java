/*
 * Implements LEFTJOINUSING by rewriting the call as text and parsing it. The result is a
 * UNIONUSING of the JOINUSING with the unmatched left tuples, found by SEMIMINUSUSING and extended
 * with the given expression, all over the same using attributes.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.LEFTJOINUSING;
import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashMap;
import java.util.LinkedList;

final class LeftJoinUsingOperation extends LEFTJOINUSING implements BuiltinOperator {
	static BuiltinOperator getInstance() {
		return INSTANCE;
	}

	private static LeftJoinUsingOperation INSTANCE = new LeftJoinUsingOperation();

	private LeftJoinUsingOperation() {}


	@Override
	public RelationalOperation create(final LinkedList arguments, final NameIdentifier targetRelvarName, ContextChain context, HashMap variables, final boolean buildResult, Transaction transaction, boolean needWrapper) {
			final String relation1 = (String) arguments.getFirst();
			final String relation2 = (String) arguments.get(1);
			// The using attributes sit at index 3 and the extension expression at index 2. So
			// arguments must hold at least four entries.
			final String usingAttributes = (String) arguments.get(3);
			// Example: R, S, E at index 2 and a,b at index 3 give
			// UNIONUSING(JOINUSING(R,S,(a,b)),EXTEND(SEMIMINUSUSING(R,S,(a,b)),E),(a,b)). The
			// using attributes are spliced as raw text inside parentheses, so they must be
			// comma-separated expression text.
			final String unionExpressionString = "UNIONUSING"
					+ "(" + "JOINUSING" + "(" + relation1 + "," + relation2 + ",(" + usingAttributes + ")),"
					+ "EXTEND" + "(" + "SEMIMINUSUSING" + "(" + relation1 + "," + relation2 + ",(" + usingAttributes + "))," + (String) arguments.get(2) + "),(" + usingAttributes + "))";
			// The parse must yield a RelationDefinitionExpression, or the cast throws.
			final RelationDefinitionExpression unionExpression = (RelationDefinitionExpression) BaseExpression.fromText(unionExpressionString, targetRelvarName, context, variables, buildResult, transaction, true);
			return unionExpression.getDefinition();
}
}

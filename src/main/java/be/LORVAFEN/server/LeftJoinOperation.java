/*
 * Implements LEFTJOIN by rewriting the call as text and parsing it. The left join becomes a union
 * of the join with the unmatched left tuples, which SEMIMINUS finds and EXTEND widens with the
 * given expression.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.LEFTJOIN;
import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashMap;
import java.util.LinkedList;

final class LeftJoinOperation extends LEFTJOIN implements BuiltinOperator {
	static BuiltinOperator getInstance() {
		return INSTANCE;
	}

	private static LeftJoinOperation INSTANCE = new LeftJoinOperation();

	private LeftJoinOperation() {}


	@Override
	public RelationalOperation create(final LinkedList arguments, final NameIdentifier targetRelvarName, ContextChain context, HashMap variables, final boolean buildResult, Transaction transaction, boolean needWrapper) {
			// arguments must hold at least three entries: both relations, then the extension
			// expression. A shorter list throws.
			final String relation1 = (String) arguments.getFirst();
			final String relation2 = (String) arguments.get(1);
			final String expression = (String) arguments.get(2);
			// Example: R, S and E give UNION(JOIN(R,S),EXTEND(SEMIMINUS(R,S),E)). Arguments are
			// spliced in as raw text, so each must already be valid expression text.
			final String unionExpressionString = "UNION"
					+ "(" + "JOIN" + "(" + relation1 + "," + relation2 + "),"
					+ "EXTEND" + "(" + "SEMIMINUS" + "(" + relation1 + "," + relation2 + ")," + expression + "))";
			// The parse must yield a RelationDefinitionExpression, or the cast throws.
			final RelationDefinitionExpression unionExpression = (RelationDefinitionExpression) BaseExpression.fromText(unionExpressionString, targetRelvarName, context, variables, buildResult, transaction, true);
			return unionExpression.getDefinition();
}
}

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
	public RelationalOperation create(final LinkedList operatorNames, final NameIdentifier resultOperatorName, ContextChain context, HashMap definitions, final boolean buildResult, Transaction transaction, boolean needWrapper) {
			final String relation1 = (String) operatorNames.getFirst();
			final String relation2 = (String) operatorNames.get(1);
			// The using attributes sit at index 3 and the extension expression at index 2. So
			// operatorNames must hold at least four entries.
			final String usingAttributes = (String) operatorNames.get(3);
			// For [A,B,X,K] this builds
			// UNIONUSING(JOINUSING(A,B,(K)),EXTEND(SEMIMINUSUSING(A,B,(K)),X),(K)). Each use wraps
			// the using attributes in parentheses.
			final String unionExpressionString = "UNIONUSING"
					+ "(" + "JOINUSING" + "(" + relation1 + "," + relation2 + ",(" + usingAttributes + ")),"
					+ "EXTEND" + "(" + "SEMIMINUSUSING" + "(" + relation1 + "," + relation2 + ",(" + usingAttributes + "))," + (String) operatorNames.get(2) + "),(" + usingAttributes + "))";
			final RelationDefinitionExpression unionExpression = (RelationDefinitionExpression) BaseExpression.fromText(unionExpressionString, resultOperatorName, context, definitions, buildResult, transaction, true);
			return unionExpression.getDefinition();
}
}

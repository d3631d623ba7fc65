/*
 * Implements the built-in MINUSUSING operator as one shared instance that turns each call into a
 * UnionMinusExpression.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.MINUSUSING;
import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashMap;
import java.util.LinkedList;

final class MinusUsingOperation extends MINUSUSING implements BuiltinOperator {
	static MinusUsingOperation getInstance() {
		return INSTANCE;
	}

	private static MinusUsingOperation INSTANCE = new MinusUsingOperation();

	private MinusUsingOperation() {}

	@Override
	public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean buildResult, Transaction transaction, boolean needWrapper) {
		// Same constructor and flags as MinusOperation except the last flag, which is false here
		// and true there.
		return new UnionMinusExpression(this, arguments, targetRelvarName, context, variables, buildResult, transaction, false, needWrapper, false);
	}

}

/*
 * Implements the built-in MINUS operator as one shared instance that turns each call into a
 * UnionMinusExpression.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.MINUS;
import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashMap;
import java.util.LinkedList;

final class MinusOperation extends MINUS implements BuiltinOperator {
	static MinusOperation getInstance() {
		return INSTANCE;
	}

	private static MinusOperation INSTANCE = new MinusOperation();

	private MinusOperation() {}

	@Override
	public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean buildResult, Transaction transaction, boolean needWrapper) {
		// Two fixed flags: false and true here, where MinusUsingOperation passes false and false.
		return new UnionMinusExpression(this, arguments, targetRelvarName, context, variables, buildResult, transaction, false, needWrapper, true);
	}

}

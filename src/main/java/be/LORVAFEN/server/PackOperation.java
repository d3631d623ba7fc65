/*
 * Implements the built-in PACK operator as one shared instance. Each call becomes a new
 * PackOperator, and the class also holds a package-visible default threshold.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.PACK;

import java.util.HashMap;
import java.util.LinkedList;

final class PackOperation extends PACK implements BuiltinOperator {
	static PackOperation getInstance() {
		return INSTANCE;
	}

	/**
	 * The private constructor keeps this the only instance; getInstance returns it.
	 */
	private static PackOperation INSTANCE = new PackOperation();
	
	static final double DEFAULT_THRESHOLD = 0.95;

	private PackOperation() {}

	@Override
	public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean buildResult, Transaction transaction, boolean needWrapper) {
		// All call arguments, needWrapper included, go unchanged to a new PackOperator.
		return new PackOperator(arguments, targetRelvarName, context, variables, buildResult, transaction, needWrapper);
	}

}

/*
 * Implements the built-in PROJECT operator as one shared instance. Each call becomes a new
 * ProjectOperator, and the class also holds a package-visible default ratio.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.PROJECT;

import java.util.HashMap;
import java.util.LinkedList;

final class ProjectOperation extends PROJECT implements BuiltinOperator {
	static ProjectOperation getInstance() {
		return INSTANCE;
	}

	/**
	 * The private constructor keeps this the only instance; getInstance returns it.
	 */
	private static ProjectOperation INSTANCE = new ProjectOperation();

	static final double DEFAULT_RATIO = 0.75;

	private ProjectOperation() {}

	@Override
	public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean buildResult, Transaction transaction, boolean needWrapper) {
		// All call arguments, needWrapper included, go unchanged to a new ProjectOperator.
		return new ProjectOperator(arguments, targetRelvarName, context, variables, buildResult, transaction, needWrapper);
	}

}

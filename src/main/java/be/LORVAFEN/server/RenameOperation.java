/*
 * Implements the built-in RENAME operator as one shared instance that passes each call's arguments
 * unchanged to a new RenameOperator.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RENAME;

import java.util.HashMap;
import java.util.LinkedList;

final class RenameOperation extends RENAME implements BuiltinOperator {
	static RenameOperation getInstance() {
		return INSTANCE;
	}

	/**
	 * The private constructor keeps this the only instance; getInstance returns it.
	 */
	private static RenameOperation INSTANCE = new RenameOperation();

	private RenameOperation() {}

	@Override
	public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean buildResult, Transaction transaction, boolean needWrapper) {
		return new RenameOperator(arguments, targetRelvarName, context, variables, buildResult, transaction, needWrapper);
	}

}

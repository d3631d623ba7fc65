package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RENAME;

import java.util.HashMap;
import java.util.LinkedList;

final class RenameOperation extends RENAME implements BuiltinOperator {
	static RenameOperation getInstance() {
		return INSTANCE;
	}

	private static RenameOperation INSTANCE = new RenameOperation();

	private RenameOperation() {}

	@Override
	public RelationalOperation create(LinkedList operatorNames, NameIdentifier resultOperatorName, ContextChain context, HashMap definitions, boolean buildResult, Transaction transaction, boolean needWrapper) {
		// Each call builds a fresh RenameOperator. The singleton keeps no state besides its shared
		// instance.
		return new RenameOperator(operatorNames, resultOperatorName, context, definitions, buildResult, transaction, needWrapper);
	}

}

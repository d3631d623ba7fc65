/*
 * Supplies the shared UNPACK builtin. Each create call is delegated to a new UnpackInvocation,
 * built from the unchanged arguments and compile context.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.UNPACK;

import java.util.HashMap;
import java.util.LinkedList;

final class UnpackOperator extends UNPACK implements BuiltinOperator {
	
	private static UnpackOperator INSTANCE = new UnpackOperator();
	
	static final double DEFAULT_CAPACITY = 200.0;
	
	private UnpackOperator() {}
	
	/**
	 * Always returns the object created when the class loads.
	 */
	static UnpackOperator getInstance() { return INSTANCE; }
	
	@Override
	public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean isGlobal, Transaction transaction, boolean isNiladicOrDyadicCall) {
		return new UnpackInvocation(arguments, targetRelvarName, context, variables, isGlobal, transaction, isNiladicOrDyadicCall);
	}
}

/*
 * Contract for a built-in relational operator: it reports its name and its allowed argument-count
 * range, and builds a RelationalOperation from arguments plus evaluation context.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashMap;
import java.util.LinkedList;

interface BuiltinOperator {
	
	RelationalOperation create(
			LinkedList arguments,
			NameIdentifier targetRelvarName,
			ContextChain context,
			HashMap variables,
			boolean existentialContext,
			Transaction evaluationContext,
			boolean fullContents);
	
	int getMaximumArgumentCount();
	
	int getMinimumArgumentCount();
	
	String getName();
}

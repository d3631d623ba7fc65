/*
 * Implements the built-in RESTRICT operator as one shared instance. create hands each call to a
 * RestrictInvocation, and filterTuples keeps only the tuples of a relation that satisfy a
 * condition map under a given transaction and set of indexes.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RESTRICT;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

final class RestrictOperation extends RESTRICT implements BuiltinOperator {
	/**
	 * Walks the relation once and keeps each matching tuple in iteration order in a list-based
	 * collection, then wraps it as a tuple collection. An empty relation yields an empty result,
	 * and an element that is not a TupleBuffer makes the cast throw.
	 */
	static TupleCollectionBuffer filterTuples(final Collection relation, final ConditionMap conditions, final Map indexes, final Transaction transaction) {
		final Collection result = CollectionFactory.LIST_BASED.newCollection();
		for (Iterator i = relation.iterator(); i.hasNext(); ) {
			final TupleBuffer t = (TupleBuffer) i.next();
			// The indexes and transaction are passed through on every check, so the conditions
			// decide how to use them.
			if (conditions.matches(t, transaction, indexes))
				result.add(t);
		}
		return CollectionFactory.LIST_BASED.toTupleCollection(result);
	}

	static RestrictOperation getInstance() {
		return INSTANCE;
	}

	private static RestrictOperation INSTANCE = new RestrictOperation();

	private RestrictOperation() {}

	@Override
	public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean buildResult, Transaction transaction, boolean needWrapper) {
		// All call arguments, needWrapper included, go unchanged to a new RestrictInvocation.
		return new RestrictInvocation(arguments, targetRelvarName, context, variables, buildResult, transaction, needWrapper);
	}

}

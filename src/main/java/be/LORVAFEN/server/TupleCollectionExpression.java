package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.Map;

/**
 * Compiled form of a relational expression whose value is a collection of tuples. Subclasses
 * produce the tuples; evaluate hands them out as the expression's value.
 */
abstract class TupleCollectionExpression extends CompiledExpression {

	/**
	 * Computes the tuples of the relation for the given transaction and parameter values.
	 */
	abstract TupleCollectionBuffer evaluateToTuples(Transaction transaction, Map valueMap);

	/**
	 * Final, so every subclass's value is exactly what evaluateToTuples returns for the same
	 * transaction and map.
	 */
	@Override
	final ValueBuffer evaluate(Transaction globalTransaction, Map valueMap) {
		return evaluateToTuples(globalTransaction, valueMap);
	}

}

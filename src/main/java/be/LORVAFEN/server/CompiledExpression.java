/*
 * Compiled form of an expression that can be evaluated against a value map or counted.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.Map;

abstract class CompiledExpression {

	abstract ValueBuffer evaluate(Transaction globalTransaction, Map valueMap);

	abstract long count(Transaction transaction);

}

/*
 * Abstract relation change resolver whose subclasses supply a boolean isDistinct query.
 */
package be.LORVAFEN.server;

abstract class DistinctOperator extends RelationChangeResolver {
	abstract boolean isDistinct();
}

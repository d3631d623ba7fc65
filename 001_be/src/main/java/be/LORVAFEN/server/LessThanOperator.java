/*
 * An operator with a BOOLEAN result type, backed by a LessThanOperatorImplementation, adding
 * nothing beyond its constructor.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.LessThanOperatorImplementation;

final class LessThanOperator extends Operator {
	LessThanOperator(String name, LessThanOperatorImplementation implementation) {
		super(name, implementation, ServerEngine.lookupType("BOOLEAN", null));
	}
}

/*
 * A BOOLEAN-returning operator; the Operator constructor throws 535 unless the implementation's
 * return type name is BOOLEAN, ignoring case.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.LessOrEqualOperatorImplementation;

final class LessOrEqualOperator extends Operator {

	LessOrEqualOperator(final String name, final LessOrEqualOperatorImplementation impl)
	{
		super(name, impl, ServerEngine.getType("BOOLEAN", (Transaction) null));
	}
}

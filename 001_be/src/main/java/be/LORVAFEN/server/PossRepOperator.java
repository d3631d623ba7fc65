/*
 * Builds an operator with the given result type whose implementation reads the named attribute
 * through the given possible-representation implementation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.PossRepImplementation;

final class PossRepOperator extends Operator {
	PossRepOperator(PossRepImplementation implementation, String theOpName,
			String attrName, AbstractDataType resultType, String complexName) {
		super(theOpName, new THE_OperatorImplementation(implementation, attrName,
				complexName), resultType);
	}
}

/*
 * Builds the GT(T;T) operator for a user-defined type, "GT(POINT;POINT)" for a type POINT, through
 * the Function constructor that does no checks.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;

final class UserDefinedOrderingOperator extends Function {

    private static String typeSignature(UserDefinedType theType) {
    	return "GT(" + theType.getTypeName() + ";" + theType.getTypeName() + ")";
    }

    UserDefinedOrderingOperator(UserDefinedType theType, OperatorImplementation_V0104 impl, Transaction tx) {
	super(typeSignature(theType), impl, tx);
    }

}

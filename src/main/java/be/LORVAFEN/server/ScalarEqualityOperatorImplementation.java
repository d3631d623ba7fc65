/*
 * Equality operator for scalars of one named type. It returns the shared true or false value
 * according to whether the first argument buffer equals the second.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedList;

final class ScalarEqualityOperatorImplementation implements OperatorImplementation_V0104 {

	private String[] argumentTypeNames;

	ScalarEqualityOperatorImplementation(String scalarName) {
		argumentTypeNames = new String[]{scalarName, scalarName};
	}

	@Override
	public ValueBuffer executeOperator(LinkedList arguments) {
		return (((ScalarValueBuffer) arguments.get(0)).equals(arguments.get(1)) ? DbmsBooleanImplementation.trueValue : DbmsBooleanImplementation.falseValue);
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public String getReturnTypeName() {
		return "BOOLEAN";
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	/**
	 * Every instance reports the same signature, the simple class name, whatever scalar type it
	 * was built for.
	 */
	@Override
	public String getSignature() {
		return getClass().getSimpleName();
	}

}

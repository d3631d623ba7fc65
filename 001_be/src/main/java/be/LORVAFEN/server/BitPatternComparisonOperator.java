/*
 * A single shared operator under the fixed name BITPATTERNCOMPARISONOPERATOR, backed by the shared
 * bit-pattern implementation, that accepts any argument list.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;

import java.util.LinkedList;

final class BitPatternComparisonOperator extends Operator {

	private static Operator instance = new BitPatternComparisonOperator();

	static Operator getInstance()
	{
		return instance;
	}

	private BitPatternComparisonOperator()
	{
		// The null transaction goes to the Operator constructor that resolves the return type
		// through ServerEngine.findType, which turns a missing type into error 423.
		super("BITPATTERNCOMPARISONOPERATOR", (OperatorImplementation) BitPatternComparisonOperatorImplementation.getInstance(), (Transaction) null);
	}

	@Override
    void checkArguments(final LinkedList argList)
	{
		// arguments are not checked for this operator
	}
}

/*
 * Equality operator on two TUPLE values, returning a BOOLEAN. It reads both arguments as
 * TupleBuffer objects and defers the comparison to equalsTupleBuffer.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/***
 * This is the implementation of the eq_TUPLE_TUPLE tuple operator.
 *
 *
 */
public final class EQ_TUPLE_TUPLE implements OperatorImplementation_V0105
{
	
	final private static String[] argumentTypeNames={"TUPLE","TUPLE"};

	/**
	 * Single shared instance; the private constructor leaves getInstance as the only way to obtain
	 * one.
	 */
	private final static OperatorImplementation_V0104 instance=new EQ_TUPLE_TUPLE();
	
	public static OperatorImplementation_V0104 getInstance()
	{
		return instance;
	}
	
	private EQ_TUPLE_TUPLE()
	{
		// do nothing
	}

	final private static TypeDeclaration returnTypeDeclaration=TypeDeclaration.getTypeDeclaration(null,TYPENAMES.BOOLEAN_I);	
	
	@Override
	public ValueBuffer executeOperator(LinkedList implementationRowIntermediateResults)
	{
		// Both arguments must be TupleBuffer objects, or the casts throw ClassCastException.
		TupleBuffer leftTuple=(TupleBuffer)implementationRowIntermediateResults.getFirst();
		TupleBuffer rightTuple=(TupleBuffer)implementationRowIntermediateResults.get(1);		
		// The outcome depends wholly on TupleBuffer.equalsTupleBuffer, with the left tuple as the
		// receiver.
		return leftTuple.equalsTupleBuffer(rightTuple)?DbmsBooleanImplementation.trueValue:DbmsBooleanImplementation.falseValue;
	}

	@Override
	public String[] getArgumentTypeNames()
	{
		return argumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration()
	{
		return returnTypeDeclaration;
	}

	@Override
	public String getReturnTypeName()
	{
		return "BOOLEAN";
	}

	@Override
	public String getSignature()
	{
		return getClass().getSimpleName();
	}

	@Override
	public boolean isDeterministic()
	{
		return true;
	}

	@Override
	public void readExternal(ObjectInput in) 
	{
		// Do nothing	
	}

	@Override
	public void writeExternal(ObjectOutput out)
	{
		// Do nothing	
	}

}

/*
 * Computes e raised to the power of the single FLOAT argument. It decodes the argument to a
 * double, applies Math.exp and wraps the result back as FLOAT.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/***
 * This is the implementation of the exp_FLOAT float operator.
 *
 *
 */
public final class EXP_FLOAT implements OperatorImplementation_V0105
{
	
	final private static String[] argumentTypeNames={"FLOAT"};

	public EXP_FLOAT()
	{
		// do nothing
	}

	final private static TypeDeclaration returnTypeDeclaration=TypeDeclaration.getTypeDeclaration(null,TYPENAMES.FLOAT_I);	
	
	@Override
	public ValueBuffer executeOperator(LinkedList implementationRowIntermediateResults)
	{
		double data=DbmsFloatImplementation.getJavaDouble((ValueBuffer)implementationRowIntermediateResults.getFirst());
		// Math.exp(1) is about 2.718 and Math.exp(0) is 1. Arguments above about 709.78 overflow
		// to Infinity, and very negative ones underflow to 0.
		double result=Math.exp(data);
		return DbmsFloatImplementation.getValueBuffer(result);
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
		return "FLOAT";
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

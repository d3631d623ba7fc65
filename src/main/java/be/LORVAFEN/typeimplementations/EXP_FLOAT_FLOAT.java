/*
 * Computes x raised to the power y for two FLOAT arguments with Math.pow. It rejects only the case
 * where both arguments are zero.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * EXP_FLOAT(x,y) which return x^y
 *
 */
public final class EXP_FLOAT_FLOAT implements OperatorImplementation_V0105
{

	final private static String[] argumentTypeNames={"FLOAT","FLOAT"};

	public EXP_FLOAT_FLOAT()
	{
		// do nothing
	}

	final private static TypeDeclaration returnTypeDeclaration=TypeDeclaration.getTypeDeclaration(null,TYPENAMES.FLOAT_I);	
	
	@Override
	public ValueBuffer executeOperator(LinkedList implementationRowIntermediateResults)
	{
		double xArgument=DbmsFloatImplementation.getJavaDouble((ValueBuffer)implementationRowIntermediateResults.getFirst());
		double yArgument=DbmsFloatImplementation.getJavaDouble((ValueBuffer)implementationRowIntermediateResults.get(1));
		// Only the 0^0 case is rejected, with a localized message. Math.pow itself would return 1
		// for it.
		if ((xArgument==0) && (yArgument==0)) throw new IllegalArgumentException(Messages.getString("EXP_FLOAT_FLOAT.Undefined")); //$NON-NLS-1$
		// For example, 2 and 3 give 8.0. Math.pow(0, -1) gives Infinity, and a negative base with
		// a non-integer exponent gives NaN; neither case is rejected.
		return DbmsFloatImplementation.getValueBuffer(Math.pow(xArgument, yArgument));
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

/*
 * Boolean operator that reports whether the first STRING argument ends with the second. It decodes
 * both arguments, delegates to String.endsWith and wraps the outcome as a BOOLEAN value buffer.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * ENDSWITH_STRING(str,str)
 *
 */
public final class ENDSWITH_STRING_STRING implements OperatorImplementation_V0105
{

	final private static String[] argumentTypeNames={"STRING","STRING"};

	public ENDSWITH_STRING_STRING()
	{
		// do nothing
	}

	final private static TypeDeclaration returnTypeDeclaration=TypeDeclaration.getTypeDeclaration(null,TYPENAMES.BOOLEAN_I);	

	
	@Override
	public ValueBuffer executeOperator(LinkedList implementationRowIntermediateResults)
	{
		// Index 0 is the tested text and index 1 is the suffix. For example, "database" and "base"
		// give TRUE.
		String xArgument=DbmsStringImplementation.getJavaString((ValueBuffer)implementationRowIntermediateResults.getFirst());
		String yArgument=DbmsStringImplementation.getJavaString((ValueBuffer)implementationRowIntermediateResults.get(1));
		ValueBuffer result=null;
		if (xArgument.endsWith( yArgument ))
		{
			result=DbmsBooleanImplementation.trueValue;
		} 
		else
		{
			// The false result is built here as a fresh 4-byte ScalarValueBuffer holding int 0,
			// while the true result uses the shared trueValue.
			result=new ScalarValueBuffer(ByteBuffer.allocate(4).putInt(0));
		}			

		return result;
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

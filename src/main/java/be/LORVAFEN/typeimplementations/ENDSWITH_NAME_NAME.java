/*
 * Boolean operator that reports whether the first NAME argument ends with the second. It reads
 * both arguments from the intermediate-results list and delegates to String.endsWith.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * ENDSWITH_NAME(name,name)
 *
 */
public final class ENDSWITH_NAME_NAME implements OperatorImplementation_V0105
{

	final private static String[] argumentTypeNames={"NAME","NAME"};

	public ENDSWITH_NAME_NAME()
	{
		// do nothing
	}

	final private static TypeDeclaration returnTypeDeclaration=TypeDeclaration.getTypeDeclaration(null,TYPENAMES.BOOLEAN_I);	
	
	@Override
	public ValueBuffer executeOperator(LinkedList implementationRowIntermediateResults)
	{
		// The arguments are read by position: index 0 is the text being tested and index 1 is the
		// suffix.
		String xArgument=DbmsNameImplementation.getJavaString((ValueBuffer)implementationRowIntermediateResults.getFirst());
		String yArgument=DbmsNameImplementation.getJavaString((ValueBuffer)implementationRowIntermediateResults.get(1));
		// String.endsWith returns true for an empty suffix, so ENDSWITH_NAME(x, "") is TRUE for
		// any x.
		return xArgument.endsWith(yArgument)?DbmsBooleanImplementation.trueValue:DbmsBooleanImplementation.falseValue;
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

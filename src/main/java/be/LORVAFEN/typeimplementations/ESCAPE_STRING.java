/*
 * Operator that takes one STRING and returns the STRING produced by BracketParser.meta. It decodes
 * the argument, applies meta and wraps the result as a value buffer.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.BracketParser;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * ESCAPE(str)
 *
 */
public final class ESCAPE_STRING implements OperatorImplementation_V0105
{

	final private static String[] argumentTypeNames={"STRING"};

	public ESCAPE_STRING()
	{
		// do nothing
	}

	/**
	 * The shared STRING declaration is reused instead of building one through getTypeDeclaration.
	 */
	final static private TypeDeclaration returnTypeDeclaration=TypeDeclaration.STRING;	
	
	@Override
	public ValueBuffer executeOperator(LinkedList implementationRowIntermediateResults)
	{
		String aString=DbmsStringImplementation.getJavaString((ValueBuffer)implementationRowIntermediateResults.getFirst());
		// The result is exactly what BracketParser.meta returns for the text, with no further
		// processing.
		String result=BracketParser.meta(aString);

		return DbmsStringImplementation.getValueBuffer(result);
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
		return "STRING";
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

/*
 * Boolean equality on two BOOLEAN values, also usable as an aggregation and a negatable binary
 * boolean operator. It returns TRUE exactly when both arguments hold the same truth value, offers
 * TRUE as its aggregation identity, and rewrites its negation as XOR.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/***
 * This is the implementation of the eq_BOOLEAN_BOOLEAN boolean operator.
 *
 *
 */
public final class EQ_BOOLEAN_BOOLEAN implements AggregationOperatorImplementation, BinaryBooleanOperatorImplementation
{
	
	final private static String[] argumentTypeNames={"BOOLEAN","BOOLEAN"};

	/**
	 * Shared instance. The public constructor is deprecated in favour of getInstance.
	 */
	private final static EQ_BOOLEAN_BOOLEAN instance=new EQ_BOOLEAN_BOOLEAN();
	
	public static EQ_BOOLEAN_BOOLEAN getInstance()
	{
		return instance;
	}
	
	@Deprecated
	public EQ_BOOLEAN_BOOLEAN()
	{
		// do nothing
	}

	final private static TypeDeclaration returnTypeDeclaration=TypeDeclaration.getTypeDeclaration(null,TYPENAMES.BOOLEAN_I);	
	
	@Override
	public ValueBuffer executeOperator(LinkedList implementationRowIntermediateResults)
	{
		boolean xArgument=DbmsBooleanImplementation.getJavaBoolean((ValueBuffer)implementationRowIntermediateResults.getFirst());
		boolean yArgument=DbmsBooleanImplementation.getJavaBoolean((ValueBuffer)implementationRowIntermediateResults.get(1));
		// TRUE,TRUE and FALSE,FALSE give TRUE, and mixed inputs give FALSE.
		return  (xArgument==yArgument)?DbmsBooleanImplementation.trueValue:DbmsBooleanImplementation.falseValue;
	}

	@Override
	public String[] getArgumentTypeNames()
	{
		return argumentTypeNames;
	}

	@Override
	public ValueBuffer getIdentityElement()
	{
		// TRUE is the identity because TRUE EQ x equals x: TRUE EQ FALSE is FALSE and TRUE EQ TRUE
		// is TRUE, so folding from TRUE leaves the first value unchanged.
		return DbmsBooleanImplementation.trueValue;
	}

	@Override
	public String getNegated(String first, String second)
	{
		StringBuilder result=new StringBuilder();
		// NOT EQ(first,second) is rewritten as XOR(first,second). For arguments A and B this produces the text
		// XOR(A,B). Both arguments are inserted verbatim.
		result.append("XOR").append("(").append(first).append(",").append(second).append(")");
		return result.toString();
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

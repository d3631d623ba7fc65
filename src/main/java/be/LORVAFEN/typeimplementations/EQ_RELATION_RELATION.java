package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlyCollection;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/***
 * This is the implementation of the eq_RELATION_RELATION relation operator.
 *
 *
 */
public final class EQ_RELATION_RELATION implements OperatorImplementation_V0105
{
	
	final private static String[] argumentTypeNames={"RELATION","RELATION"};

	/**
	 * The private constructor means this is the only instance.
	 */
	private final static OperatorImplementation_V0104 instance=new EQ_RELATION_RELATION();
	
	public static OperatorImplementation_V0104 getInstance()
	{
		return instance;
	}
	
	private EQ_RELATION_RELATION()
	{
		// do nothing
	}

	final private static TypeDeclaration returnTypeDeclaration=TypeDeclaration.getTypeDeclaration(null,TYPENAMES.BOOLEAN_I);	
	
	@Override
	public ValueBuffer executeOperator(LinkedList implementationRowIntermediateResults)
	{
		MyReadOnlyCollection leftTuples=((RelationBuffer)implementationRowIntermediateResults.getFirst()).getTupleBufferCollection();
		MyReadOnlyCollection rightTuples=((RelationBuffer)implementationRowIntermediateResults.get(1)).getTupleBufferCollection();
		// Only the tuple collections are compared; the RelationBuffer objects themselves are not.
		// The result therefore depends entirely on the equals of the collections getTupleBufferCollection returns.
		return leftTuples.equals(rightTuples)?DbmsBooleanImplementation.trueValue:DbmsBooleanImplementation.falseValue;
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

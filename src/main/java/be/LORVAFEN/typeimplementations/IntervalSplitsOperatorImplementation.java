package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * The SPLITS operator on two intervals of the same interval type, returning a boolean.
 * Empty intervals and a first interval that starts at negative infinity never yield true.
 */
public final class IntervalSplitsOperatorImplementation implements IntervalOperatorImplementation
{
	/**
	 * One BOOLEAN declaration is shared by every instance, since the return type never depends on
	 * the interval type.
	 */
	private static final TypeDeclaration booleanTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

	private IntervalTypeImplementation intervalType;
	private String[] argumentTypeNames;

    public IntervalSplitsOperatorImplementation(IntervalTypeImplementation inputIntervalType)
    {
		this.intervalType = inputIntervalType;
		String typeName = intervalType.getTypeName();
		// Both arguments must be of the same interval type, so the one name fills both slots.
		argumentTypeNames = new String[]{typeName, typeName};
	}

	/**
	 * @return Returns a boolean value buffer holding the SPLITS result for the two argument intervals.
	 */
	public ValueBuffer executeOperator(LinkedList argumentsList)
	{
		ValueBuffer lhsValueBuffer = (ValueBuffer) argumentsList.getFirst();
		ValueBuffer rhsValueBuffer = (ValueBuffer) argumentsList.getLast();

		short lhsIntervalType = lhsValueBuffer.getByteBuffer().getShort();
		short rhsIntervalType = rhsValueBuffer.getByteBuffer().getShort();

		ValueBuffer lhsBegin;
		try
		{
			// A bound that is infinite is kept as null. Later steps test the interval type flags
			// before they use a bound.
			lhsBegin = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN, lhsValueBuffer);
		}
		catch (InfiniteIntervalsHaveNoBoundsException e)
		{
			lhsBegin = null;
		}

		ValueBuffer lhsEnd;
		try
		{
			lhsEnd = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.END, lhsValueBuffer);
		}
		catch (InfiniteIntervalsHaveNoBoundsException e)
		{
			lhsEnd = null;
		}

		ValueBuffer rhsBegin;
		try
		{
			rhsBegin = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN, rhsValueBuffer);
		}
		catch (InfiniteIntervalsHaveNoBoundsException e)
		{
			rhsBegin = null;
		}

		ValueBuffer rhsEnd;
		try
		{
			rhsEnd = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.END, rhsValueBuffer);
		}
		catch (InfiniteIntervalsHaveNoBoundsException e)
		{
			rhsEnd = null;
		}

		//the first interval is empty
		if (IntervalTypeImplementation.isFullyBounded(lhsIntervalType) && lhsBegin.equals(lhsEnd))   
		{
			return DbmsBooleanImplementation.falseValue;
		}

		//the second interval is empty
		if (IntervalTypeImplementation.isFullyBounded(rhsIntervalType) && rhsBegin.equals(rhsEnd))   
		{
			return DbmsBooleanImplementation.falseValue;
		}

		//the first interval starts at negative infinity
		if(IntervalTypeImplementation.isLowerInfinite(lhsIntervalType))   
		{
			return DbmsBooleanImplementation.falseValue;
		}

		//compare the begin points with the base type's ordering operator
		if(! IntervalTypeImplementation.isLowerInfinite(rhsIntervalType))   
		{
			LinkedList argumentsList2 = new LinkedList();
			argumentsList2.addLast(lhsBegin);
			argumentsList2.addLast(rhsBegin);

			// The ordering result on (lhs begin, rhs begin) is negated. Whenever that ordering
			// does not hold, SPLITS is false.
			boolean isSplit = DbmsBooleanImplementation.getNegatedJavaBoolean(intervalType.getBaseTypeOrderingOperatorImplementation().executeOperator(argumentsList2));

			if(isSplit)
			{
				return DbmsBooleanImplementation.falseValue;
			}
		}

		//the first interval ends at positive infinity
		if(IntervalTypeImplementation.isUpperInfinite(lhsIntervalType))   
		{
			return DbmsBooleanImplementation.falseValue;
		}

		//the second interval ends at positive infinity
		if(IntervalTypeImplementation.isUpperInfinite(rhsIntervalType))   
		{
			return DbmsBooleanImplementation.trueValue;
		}

		//compare the end points with the base type's ordering operator
		LinkedList argumentsList2 = new LinkedList();
		// The argument order is (rhs end, lhs end) and the ordering result is returned unchanged.
		// Swapping the two would change the answer.
		argumentsList2.addLast(rhsEnd);
		argumentsList2.addLast(lhsEnd);

		return intervalType.getBaseTypeOrderingOperatorImplementation().executeOperator(argumentsList2);
	}

	public String[] getArgumentTypeNames()
	{
		return argumentTypeNames;
	}


	public TypeDeclaration getReturnTypeDeclaration()
	{
		return booleanTypeDeclaration;
	}


	public String getReturnTypeName()
	{
		return "BOOLEAN";
	}


	public String getSignature()
	{
		// For an interval type named T this gives "SPLITS_T_T".
		return new StringBuilder("SPLITS_").append(argumentTypeNames[0]).append('_').append(argumentTypeNames[1]).toString();
	}


	public boolean isDeterministic()
	{
		return true;
	}


	public void readExternal(ObjectInput in) throws IOException
	{
		// Only one type name is stored, because both arguments share it. The reads must follow the
		// write order: name first, then the interval type.
		String typeName = MyDataInputStream.getSmallUTFString(in);
		argumentTypeNames = new String[]{typeName, typeName};
		try
		{
			intervalType = (IntervalTypeImplementation) in.readObject();
		}
		catch (ClassNotFoundException e)
		{
			throw new IOException(e);
		}
	}


	public void writeExternal(ObjectOutput out) throws IOException
	{
		MyDataOutputStream.writeSmallUTF(argumentTypeNames[0], out);
		out.writeObject(intervalType);
	}
}

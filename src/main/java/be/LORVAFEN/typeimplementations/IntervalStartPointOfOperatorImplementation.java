package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyByteBuffer;
import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.MyMessageFormat;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * The STARTPOINTOF operator returns the start of the given interval.<br>
In case the interval is unbounded at the start,
an IllegalArgumentException is thrown with a corresponding message saying the start of the given interval was at negative infinity.
Similarly, if the interval given is empty i.e. both bounds of the interval have equal values,
an IllegalArgumentException is thrown with a corresponding message saying the interval was empty.

 */
public final class IntervalStartPointOfOperatorImplementation implements IntervalOperatorImplementation
{
    private IntervalTypeImplementation intervalType;
    private String[] argumentTypeNames;
    private TypeDeclaration returnTypeDeclaration;

    public IntervalStartPointOfOperatorImplementation(IntervalTypeImplementation inputIntervalType)
    {
		this.intervalType = inputIntervalType;
		// This operator takes a single argument of the interval type.
		argumentTypeNames = new String[]{intervalType.getTypeName()};
		initReturnTypeDeclaration();
	}

	private void initReturnTypeDeclaration()
	{
		// The result has the interval's base type, so this depends on intervalType being set
		// first.
		returnTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(intervalType.getBaseTypeImplementation().getTypeName()));
	}

	/**
	 * @param argumentsList a list containing the interval value as its first element
	 * @return Returns a ValueBuffer holding the beginning of the given interval
	 * @throws IllegalArgumentException if given beginning is infinite or given interval is empty, i.e. beginning of interval equals end of interval
	 */
	public ValueBuffer executeOperator(LinkedList argumentsList)
	{
		ValueBuffer lhsValueBuffer = (ValueBuffer) argumentsList.getFirst();

		// This local short is the interval type flags and shadows the field. The field is reached
		// through this.
		short intervalType = lhsValueBuffer.getByteBuffer().getShort();

		ValueBuffer begin;
		try
		{
			begin = this.intervalType.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN, lhsValueBuffer);
		}
		catch (InfiniteIntervalsHaveNoBoundsException e)
		{
			begin = null;
		}

		ValueBuffer end;
		try
		{
			end = this.intervalType.getComponentValue(POSSREPCOMPONENTNAMES.END, lhsValueBuffer);
		}
		catch (InfiniteIntervalsHaveNoBoundsException e)
		{
			end = null;
		}

		// Because && short-circuits, equals is only called for a fully bounded interval.
		if (IntervalTypeImplementation.isFullyBounded(intervalType) && begin.equals(end))
		{
			throw new IllegalArgumentException(Messages.getString("IntervalStartPointOfOperator.IntervalEmpty"));
		}

		//start of interval is -inf
		if (IntervalTypeImplementation.isLowerInfinite(intervalType))
		{
			throw new IllegalArgumentException(MyMessageFormat.format(
				Messages.getString("IntervalStartPointOfOperatorImplementation.NegativeInfinity"),
				new String[]{MyByteBuffer.toHex(lhsValueBuffer.getByteBuffer())}
			));
		}
		// The BEGIN component buffer is returned as obtained.
		return begin;
	}

	public String[] getArgumentTypeNames()
	{
		return argumentTypeNames;
	}


	public TypeDeclaration getReturnTypeDeclaration()
	{
		return returnTypeDeclaration;
	}


	public String getReturnTypeName()
	{
		return returnTypeDeclaration.getTypeNameIdentifier().getString();
	}


	public String getSignature()
	{
		// For an interval type named T this gives "STARTPOINTOF_T".
		return new StringBuilder("STARTPOINTOF_").append(argumentTypeNames[0]).toString();
	}


	public boolean isDeterministic()
	{
		return true;
	}


	public void readExternal(ObjectInput in) throws IOException
	{
		// The read order mirrors writeExternal: type name first, then the interval type.
		argumentTypeNames = new String[]{MyDataInputStream.getSmallUTFString(in)};
		try
		{
			intervalType = (IntervalTypeImplementation) in.readObject();
		}
		catch (ClassNotFoundException e)
		{
			throw new IOException(e);
		}
		// The return type declaration is not serialized. It is rebuilt here, after intervalType
		// has been read.
		initReturnTypeDeclaration();
	}


	public void writeExternal(ObjectOutput out) throws IOException
	{
		MyDataOutputStream.writeSmallUTF(argumentTypeNames[0], out);
		out.writeObject(intervalType);
	}
}

/*
 * Implements ENDPOINTOF, which returns the END bound of a single interval value as a value of the
 * interval's base type. executeOperator rejects empty and upper-infinite intervals with
 * IllegalArgumentException and otherwise returns the buffer that getComponentValue produced. The
 * return type declaration is an instance field built from the base type's name identifier, so
 * readExternal rebuilds it after restoring the interval type.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class IntervalEndPointOfOperatorImplementation implements
		IntervalOperatorImplementation
{
	private String[] argumentTypeNames;
	private IntervalTypeImplementation intervalType;
	/**
	 * Not written by writeExternal. The constructor and readExternal both recompute it from
	 * intervalType.
	 */
	private TypeDeclaration returnType;

	public IntervalEndPointOfOperatorImplementation(
			IntervalTypeImplementation intervalType)
	{
		this.intervalType = intervalType;
		String intervalTypeName = intervalType.getTypeName();

		argumentTypeNames = new String[] { intervalTypeName };
		returnType = TypeDeclaration.getTypeDeclaration(null, intervalType
				.getBaseTypeImplementation().getTypeNameIdentifier());
	}

	@Override
	public ValueBuffer executeOperator(LinkedList argumentValues)
	{
		ValueBuffer interval = (ValueBuffer) argumentValues.getFirst();
		short intervalTypeCode = interval.getByteBuffer().getShort();
		// The BEGIN bound is fetched only for the emptiness test. A bound on an infinite side
		// stays null because the exception is ignored.
		ValueBuffer intervalBegin = null, intervalEnd = null;
		try
		{
			intervalBegin = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN,
					interval);
		}
		catch (InfiniteIntervalsHaveNoBoundsException e)
		{
		}
		try
		{
			intervalEnd = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.END,
					interval);
		}
		catch (InfiniteIntervalsHaveNoBoundsException e)
		{
		}
		// Checked before the upper-infinite case, so an empty interval reports the empty message.
		// isFullyBounded keeps equals from being called on a null begin.
		if (IntervalTypeImplementation.isFullyBounded(intervalTypeCode)
				&& intervalBegin.equals(intervalEnd))
			throw new IllegalArgumentException(Messages
					.getString("IntervalStartPointOfOperator.IntervalEmpty"));
		if (IntervalTypeImplementation.isUpperInfinite(intervalTypeCode))
			throw new IllegalArgumentException(Messages
					.getString("IntervalEndPointOfOperator.Infinite"));
		// A lower-infinite interval with a finite end passes both checks, and its END component is
		// returned.
		return intervalEnd;
	}

	public String[] getArgumentTypeNames()
	{
		return argumentTypeNames;
	}

	public TypeDeclaration getReturnTypeDeclaration()
	{
		return returnType;
	}

	public String getReturnTypeName()
	{
		// Derived from the declaration, so it follows whatever base type intervalType had when
		// returnType was built.
		return returnType.getTypeNameIdentifier().getString();
	}

	public String getSignature()
	{
		return "ENDPOINTOF_" + argumentTypeNames[0];
	}

	public boolean isDeterministic()
	{
		return true;
	}

	public void readExternal(ObjectInput in) throws IOException
	{
		argumentTypeNames = new String[] { MyDataInputStream.getSmallUTFString(in) };
		try
		{
			intervalType = (IntervalTypeImplementation) in.readObject();
		}
		catch (ClassNotFoundException e)
		{
			throw new IOException(e);
		}
		// Must come after readObject, because the declaration is derived from the interval type
		// just read.
		returnType = TypeDeclaration.getTypeDeclaration(null, intervalType
				.getBaseTypeImplementation().getTypeNameIdentifier());
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		MyDataOutputStream.writeSmallUTF(argumentTypeNames[0], out);
		out.writeObject(intervalType);
	}

}

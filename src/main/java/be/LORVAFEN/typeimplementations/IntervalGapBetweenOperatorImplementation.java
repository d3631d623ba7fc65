/*
 * Implements GAPBETWEEN, which builds an interval value from two intervals of one type.
 * executeOperator reads both short type codes and fetches the BEGIN and END bounds by literal
 * component names. It returns an empty argument unchanged and then asks the held merges operator.
 * Only when that reports false does it pick a gap begin from the two ends and a gap end from the
 * two begins, using the base type's ordering operator when both values are finite. The merges
 * operator is held alongside the interval type and is serialized after it.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class IntervalGapBetweenOperatorImplementation implements
		IntervalOperatorImplementation
{
	private String[] argumentTypeNames;
	private IntervalTypeImplementation intervalType;
	/**
	 * Called with this operator's own argument list; a true result makes executeOperator return an
	 * empty interval.
	 */
	private IntervalMergesOperatorImplementation mergesOperator;

	public IntervalGapBetweenOperatorImplementation(
			IntervalTypeImplementation intervalType,
			IntervalMergesOperatorImplementation mergesOperator)
	{
		this.intervalType = intervalType;
		String intervalTypeName = intervalType.getTypeName();
		argumentTypeNames = new String[] { intervalTypeName, intervalTypeName };
		this.mergesOperator = mergesOperator;
	}

	@Override
	public ValueBuffer executeOperator(LinkedList argumentValues)
	{
		ValueBuffer interval1 = (ValueBuffer) argumentValues.getFirst();
		ValueBuffer interval2 = (ValueBuffer) argumentValues.getLast();
		short interval1TypeCode = interval1.getByteBuffer().getShort();
		short interval2TypeCode = interval2.getByteBuffer().getShort();
		ValueBuffer interval1Begin = null, interval1End = null, interval2Begin = null, interval2End = null;
		try
		{
			// Uses the literal names "BEGIN" and "END" where the other operators use the
			// POSSREPCOMPONENTNAMES constants. A bound on an infinite side stays null because the
			// exception is ignored.
			interval1Begin = intervalType.getComponentValue("BEGIN",
					interval1);
		}
		catch (InfiniteIntervalsHaveNoBoundsException e)
		{
		}
		try
		{
			interval1End = intervalType.getComponentValue("END",
					interval1);
		}
		catch (InfiniteIntervalsHaveNoBoundsException e)
		{
		}
		try
		{
			interval2Begin = intervalType.getComponentValue("BEGIN",
					interval2);
		}
		catch (InfiniteIntervalsHaveNoBoundsException e)
		{
		}
		try
		{
			interval2End = intervalType.getComponentValue("END",
					interval2);
		}
		catch (InfiniteIntervalsHaveNoBoundsException e)
		{
		}
		// an empty argument is returned as the (empty) gap
		if (IntervalTypeImplementation.isFullyBounded(interval1TypeCode)
				&& interval1Begin.equals(interval1End))
			return interval1;
		// The first argument is checked first, so when both arguments are empty, interval1 is
		// returned.
		if (IntervalTypeImplementation.isFullyBounded(interval2TypeCode)
				&& interval2Begin.equals(interval2End))
			return interval2;
		// A merging pair leaves no gap. The original argument list is passed on unchanged, and the
		// empty result is anchored at the first known bound, preferring the first interval's begin.
		if (DbmsBooleanImplementation.getJavaBoolean(mergesOperator
				.executeOperator(argumentValues)))
			return intervalType.getEmptyIntervalValue(interval1Begin != null ? interval1Begin
					: interval2Begin != null ? interval2Begin
							: interval1End != null ? interval1End : interval2End);
		// The gap begin comes from the ends. If one interval is upper-infinite, the other
		// interval's end is taken without comparing.
		ValueBuffer gapBegin = null;
		if (IntervalTypeImplementation.isUpperInfinite(interval1TypeCode))
			gapBegin = interval2End;
		else if (IntervalTypeImplementation.isUpperInfinite(interval2TypeCode))
			gapBegin = interval1End;
		else
		{
			LinkedList argumentValues2 = new LinkedList();
			// The operator gets (end2, end1): true picks interval1End, false picks interval2End.
			// For example, true for end2 8 and end1 5 makes the gap begin at 5.
			argumentValues2.addLast(interval2End);
			argumentValues2.addLast(interval1End);
			if (DbmsBooleanImplementation.getJavaBoolean(intervalType
					.getBaseTypeOrderingOperatorImplementation()
					.executeOperator(argumentValues2)))
				gapBegin = interval1End;
			else
				gapBegin = interval2End;
		}
		// The gap end comes from the begins. If one interval is lower-infinite, the other
		// interval's begin is taken without comparing.
		ValueBuffer gapEnd = null;
		if (IntervalTypeImplementation.isLowerInfinite(interval1TypeCode))
			gapEnd = interval2Begin;
		else if (IntervalTypeImplementation.isLowerInfinite(interval2TypeCode))
			gapEnd = interval1Begin;
		else
		{
			LinkedList argumentValues2 = new LinkedList();
			// The operator gets (begin2, begin1): true picks interval2Begin, false picks
			// interval1Begin. For example, true for begin2 10 and begin1 12 makes the gap end at
			// 10.
			argumentValues2.addLast(interval2Begin);
			argumentValues2.addLast(interval1Begin);
			if (DbmsBooleanImplementation.getJavaBoolean(intervalType
					.getBaseTypeOrderingOperatorImplementation()
					.executeOperator(argumentValues2)))
				gapEnd = interval2Begin;
			else
				gapEnd = interval1Begin;
		}
		// Passes the chosen begin and end in that order to getFullyBoundedIntervalValue.
		return intervalType.getFullyBoundedIntervalValue(gapBegin,
				gapEnd);
	}

	public String[] getArgumentTypeNames()
	{
		return argumentTypeNames;
	}

	/**
	 * Builds a new declaration on each call from the first argument name, so the return type is
	 * the argument interval type.
	 */
	public TypeDeclaration getReturnTypeDeclaration()
	{
		return TypeDeclaration.getTypeDeclaration(null,
				NameIdentifier.get(argumentTypeNames[0]));
	}

	public String getReturnTypeName()
	{
		return argumentTypeNames[0];
	}

	public String getSignature()
	{
		return "GAPBETWEEN_" + argumentTypeNames[0] + '_'
				+ argumentTypeNames[1];
	}

	public boolean isDeterministic()
	{
		return true;
	}

	/**
	 * Reads the name, then the interval type, then the merges operator, matching writeExternal.
	 * Reading in another order would cast the wrong object.
	 */
	public void readExternal(ObjectInput in) throws IOException
	{
		String intervalTypeName = MyDataInputStream.getSmallUTFString(in);
		argumentTypeNames = new String[] { intervalTypeName, intervalTypeName };
		try
		{
			intervalType = (IntervalTypeImplementation) in.readObject();
			mergesOperator = (IntervalMergesOperatorImplementation) in
					.readObject();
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
		out.writeObject(mergesOperator);
	}

}

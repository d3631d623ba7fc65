/*
 * Implements CONTAINSPOINT, which tests a point value of the interval's base type against an
 * interval and returns a boolean value buffer. executeOperator reads the interval's short type
 * code and fetches whichever BEGIN and END bounds exist. It then uses the base type's ordering
 * operator to test the point against the begin and then against the end. Unlike the two-interval
 * operators, the second argument type name is derived from the interval type name, and both names
 * are serialized.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class IntervalContainsPointOperatorImplementation implements
		IntervalOperatorImplementation
{
	private static final TypeDeclaration returnType = TypeDeclaration
			.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);
	private String[] argumentTypeNames;
	private IntervalTypeImplementation intervalType;

	public IntervalContainsPointOperatorImplementation(
			IntervalTypeImplementation intervalType)
	{
		this.intervalType = intervalType;
		String intervalTypeName = intervalType.getTypeName();
		// The point type name is the interval type name with its last eight characters (the length
		// of "INTERVAL") cut off; for example, INTEGERINTERVAL gives INTEGER. The suffix itself is
		// not checked, and a name shorter than eight characters makes substring throw
		// StringIndexOutOfBoundsException.
		argumentTypeNames = new String[] {
				intervalTypeName,
				intervalTypeName.substring(
						0,
						intervalTypeName.length() - "INTERVAL".length()) };
	}

	@Override
	public ValueBuffer executeOperator(LinkedList argumentValues)
	{

		// getFirst is the interval and getLast the point. No type code is read from the point; it
		// is passed to the ordering operator as given.
		ValueBuffer evaluatedInterval = (ValueBuffer) argumentValues
				.getFirst();
		ValueBuffer possibleEmbeddedPoint = (ValueBuffer) argumentValues
				.getLast();
		short evaluatedIntervalTypeCode = evaluatedInterval.getByteBuffer()
				.getShort();
		ValueBuffer evaluatedIntervalBegin = null, evaluatedIntervalEnd = null;
		// Both bounds are fetched before the fully-unbounded check. On an infinite side the
		// exception is ignored and the bound stays null, and a bound is only passed on after the
		// type code shows that side exists.
		try
		{
			evaluatedIntervalBegin = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN,
					evaluatedInterval);
		}
		catch (InfiniteIntervalsHaveNoBoundsException e)
		{
		}
		try
		{
			evaluatedIntervalEnd = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.END,
					evaluatedInterval);
		}
		catch (InfiniteIntervalsHaveNoBoundsException e)
		{
		}
		// whether the interval is fully-unbounded
		if (IntervalTypeImplementation.isFullyUnbounded(evaluatedIntervalTypeCode))
			return DbmsBooleanImplementation.trueValue;
		// One list serves both comparisons and is cleared before its second use, so the second
		// call does not see the first pair.
		LinkedList argumentValues2 = new LinkedList();
		// whether the evaluated interval is lower-bounded and the potentially
		// embedded point is below the evaluated interval
		if (IntervalTypeImplementation.isLowerBounded(evaluatedIntervalTypeCode))
		{
			// The operator gets (begin, point); a true result returns false. For example, true for
			// begin 5 and point 3 makes CONTAINSPOINT false.
			argumentValues2.addLast(evaluatedIntervalBegin);
			argumentValues2.addLast(possibleEmbeddedPoint);
			if (DbmsBooleanImplementation.getJavaBoolean(intervalType
					.getBaseTypeOrderingOperatorImplementation()
					.executeOperator(argumentValues2)))
				return DbmsBooleanImplementation.falseValue;
		}

		// we know that the evaluated interval is not fully-unbounded and the
		// embedded point is not below its begin
		// whether the evaluated interval is upper-infinite
		if (IntervalTypeImplementation.isUpperInfinite(evaluatedIntervalTypeCode))
			return DbmsBooleanImplementation.trueValue;
		// here we know the evaluated interval is upper-bounded, and the
		// potentially embedded point is not below it
		// so we can call the smaller than operator again
		argumentValues2.clear();
		// The order is (end, point), and the operator's result becomes the answer without
		// negation: true for end 10 and point 7 makes CONTAINSPOINT true. The result's byte buffer
		// is wrapped in a new ScalarValueBuffer.
		argumentValues2.addLast(evaluatedIntervalEnd);
		argumentValues2.addLast(possibleEmbeddedPoint);
		return new ScalarValueBuffer(intervalType
				.getBaseTypeOrderingOperatorImplementation()
				.executeOperator(argumentValues2).getByteBuffer());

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
		return "BOOLEAN";
	}

	public String getSignature()
	{
		// For an interval type named INTEGERINTERVAL, this gives
		// CONTAINSPOINT_INTEGERINTERVAL_INTEGER.
		return "CONTAINSPOINT_" + argumentTypeNames[0] + '_'
				+ argumentTypeNames[1];
	}

	public boolean isDeterministic()
	{
		return true;
	}

	/**
	 * Reads two short UTF names in the order writeExternal writes them, so the point name is
	 * restored as stored rather than recomputed from the interval name.
	 */
	public void readExternal(ObjectInput in) throws IOException
	{
		String intervalTypeName = MyDataInputStream.getSmallUTFString(in);
		String pointTypeName = MyDataInputStream.getSmallUTFString(in);
		argumentTypeNames = new String[] { intervalTypeName, pointTypeName };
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
		MyDataOutputStream.writeSmallUTF(argumentTypeNames[1], out);
		out.writeObject(intervalType);
	}

}

/*
 * Implements the ENDS test between two values of one interval type and returns a boolean value
 * buffer; it works like BEGINS with the roles of the lower and upper sides swapped.
 * executeOperator reads each argument's short type code and fetches BEGIN and END through the
 * shared interval type. It answers false for an empty argument, requires the upper ends to match,
 * and then compares the lower bounds with the base type's ordering operator. The constructor or
 * readExternal sets the interval type and the two identical argument names.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class IntervalEndsOperatorImplementation implements
		IntervalOperatorImplementation {
	/**
	 * Static and shared by all instances; writeExternal does not write it.
	 */
	private static final TypeDeclaration returnType = TypeDeclaration
			.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);
	private String[] argumentTypeNames;
	private IntervalTypeImplementation intervalType;

	public IntervalEndsOperatorImplementation(
			IntervalTypeImplementation intervalType) {

		this.intervalType = intervalType;
		String intervalTypeName = intervalType.getTypeName();

		// One name fills both slots; a type named T gives the signature ENDS_T_T.
		argumentTypeNames = new String[] { intervalTypeName, intervalTypeName };
	}

	@Override
	public ValueBuffer executeOperator(LinkedList argumentValues) {
		// getFirst is the original interval and getLast the candidate ending. With a single
		// element, both are the same value.
		ValueBuffer originalInterval = (ValueBuffer) argumentValues.getFirst();
		ValueBuffer possibleEndInterval = (ValueBuffer) argumentValues.getLast();
		short originalIntervalTypeCode = originalInterval.getByteBuffer().getShort();
		short possibleEndIntervalTypeCode = possibleEndInterval.getByteBuffer().getShort();
		
		// These stay null where the type code marks a side infinite, since the exception from
		// getComponentValue is swallowed.
		ValueBuffer evaluatedIntervalBegin = null,
		evaluatedIntervalEnd = null,
		possibleEndIntervalBegin = null,
		possibleEndIntervalEnd = null;
		try {
			evaluatedIntervalBegin = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN,originalInterval);
		} catch (InfiniteIntervalsHaveNoBoundsException e) {}
		try {
			evaluatedIntervalEnd = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.END, originalInterval);
		} catch (InfiniteIntervalsHaveNoBoundsException e) {}
		try {
			possibleEndIntervalBegin = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN,possibleEndInterval);
		} catch (InfiniteIntervalsHaveNoBoundsException e) {}
		try {
			possibleEndIntervalEnd = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.END, possibleEndInterval);
		} catch (InfiniteIntervalsHaveNoBoundsException e) {}
		// an empty interval (fully bounded with equal bounds) gives false
		if (IntervalTypeImplementation.isFullyBounded(originalIntervalTypeCode) && evaluatedIntervalBegin.equals(evaluatedIntervalEnd)
				|| IntervalTypeImplementation.isFullyBounded(possibleEndIntervalTypeCode) && possibleEndIntervalBegin.equals(possibleEndIntervalEnd))
			return DbmsBooleanImplementation.falseValue;
		// unless they are both upper-infinite or have equal upper bounds, false
		boolean intervalUpperInfinite = IntervalTypeImplementation.isUpperInfinite(originalIntervalTypeCode);
		// Both flags are reused in the condition below. Because of the && guards, the equals on
		// the upper ends is reached only when both flags are false.
		boolean possibleEndIntervalUpperInfinite = IntervalTypeImplementation.isUpperInfinite(possibleEndIntervalTypeCode);
		// && binds tighter than ||, so the test inside the negation reads as: both upper-infinite,
		// or both bounded with equal ends.
		if (!(intervalUpperInfinite && possibleEndIntervalUpperInfinite || !intervalUpperInfinite && !possibleEndIntervalUpperInfinite && evaluatedIntervalEnd.equals(possibleEndIntervalEnd)))
			return DbmsBooleanImplementation.falseValue;
		// from now on, the two intervals have the same upper end
		// whether the possible ending interval is lower-infinite
		if (IntervalTypeImplementation.isLowerInfinite(possibleEndIntervalTypeCode))
			return DbmsBooleanImplementation.trueValue;
		// here the possible ending interval is lower bounded; thus if the original one is lower infinite,
		//we can deduce it is false
		if (IntervalTypeImplementation.isLowerInfinite(originalIntervalTypeCode))
			return DbmsBooleanImplementation.falseValue;
		// then we know that both are lower bounded
		// we call the smaller-than operator
		LinkedList argumentValues2 = new LinkedList();
		// The order is (candidate begin, original begin) and the result is negated. If the
		// operator reports true for begins 2 and 4, ENDS answers false; if it reports false, ENDS
		// answers true.
		argumentValues2.addLast(possibleEndIntervalBegin);
		argumentValues2.addLast(evaluatedIntervalBegin);
		return DbmsBooleanImplementation
				.getNegatedJavaBooleanBuffer(intervalType
						.getBaseTypeOrderingOperatorImplementation()
						.executeOperator(argumentValues2));

	}

	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	public TypeDeclaration getReturnTypeDeclaration() {
		return returnType;
	}

	public String getReturnTypeName() {
		return "BOOLEAN";
	}

	public String getSignature() {
		return "ENDS_" + argumentTypeNames[0] + '_' + argumentTypeNames[1];
	}

	public boolean isDeterministic() {
		return true;
	}

	/**
	 * Reads one short UTF name into both slots, then the interval type, matching the order of
	 * writeExternal.
	 */
	public void readExternal(ObjectInput in) throws IOException {
		String intervalTypeName = MyDataInputStream.getSmallUTFString(in);
		argumentTypeNames = new String[] { intervalTypeName, intervalTypeName };
		try {
			intervalType = (IntervalTypeImplementation) in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}

	}

	/**
	 * Only the first name is written, since both slots are built from one name.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		MyDataOutputStream.writeSmallUTF(argumentTypeNames[0], out);
		out.writeObject(intervalType);

	}

}

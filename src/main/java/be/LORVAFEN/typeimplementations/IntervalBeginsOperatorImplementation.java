/*
 * Implements the BEGINS test on two values of one interval type and returns a boolean value
 * buffer. executeOperator reads each argument's short type code and fetches its BEGIN and END
 * bounds through the shared interval type. The type codes decide which bounds exist, and when both
 * upper ends are finite the answer comes from the base type's ordering operator. The constructor
 * or readExternal sets the interval type and the argument names, and readExternal must read back
 * exactly what writeExternal wrote, in the same order.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class IntervalBeginsOperatorImplementation implements
		IntervalOperatorImplementation {

	/**
	 * Static, so every instance shares it, and writeExternal never writes it.
	 */
	private static final TypeDeclaration returnType = TypeDeclaration
			.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

	/**
	 * Both slots hold the same interval type name, set from one string. For a type named T,
	 * getSignature gives BEGINS_T_T.
	 */
	private String[] argumentTypeNames;
	private IntervalTypeImplementation intervalType;

	public IntervalBeginsOperatorImplementation(
			IntervalTypeImplementation intervalType) {
		this.intervalType = intervalType;
		String intervalTypeName = intervalType.getTypeName();
		argumentTypeNames = new String[] { intervalTypeName, intervalTypeName };
	}

	@Override
	public ValueBuffer executeOperator(LinkedList argumentValues) {
		ValueBuffer originalInterval = (ValueBuffer) argumentValues.getFirst();
		ValueBuffer possibleBeginInterval = (ValueBuffer) argumentValues.getLast();
		// This code, not the nullness of a bound, is what every later branch tests to learn which
		// sides are bounded.
		short originalIntervalTypeCode = originalInterval.getByteBuffer().getShort();
		short possibleBeginIntervalTypeCode = possibleBeginInterval.getByteBuffer()
				.getShort();
		ValueBuffer evaluatedIntervalBegin = null,
				evaluatedIntervalEnd = null,
				possibleBeginIntervalBegin = null,
				possibleBeginIntervalEnd = null;
		// getComponentValue throws for a side that has no bound. The exception is ignored, so that
		// bound stays null, and the type-code tests ahead of each equals call keep those nulls
		// from being used.
		try {
			evaluatedIntervalBegin = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN,
					originalInterval);
		} catch (InfiniteIntervalsHaveNoBoundsException e) {
		}
		try {
			evaluatedIntervalEnd = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.END,
					originalInterval);
		} catch (InfiniteIntervalsHaveNoBoundsException e) {
		}
		try {
			possibleBeginIntervalBegin = intervalType.getComponentValue(
					POSSREPCOMPONENTNAMES.BEGIN, possibleBeginInterval);
		} catch (InfiniteIntervalsHaveNoBoundsException e) {
		}
		try {
			possibleBeginIntervalEnd = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.END,
					possibleBeginInterval);
		} catch (InfiniteIntervalsHaveNoBoundsException e) {
		}

		// an empty interval (fully bounded with equal bounds) gives false
		if ((IntervalTypeImplementation.isFullyBounded(originalIntervalTypeCode) && evaluatedIntervalBegin
				.equals(evaluatedIntervalEnd))
				|| (IntervalTypeImplementation
						.isFullyBounded(possibleBeginIntervalTypeCode) && possibleBeginIntervalBegin
						.equals(possibleBeginIntervalEnd)))
			return DbmsBooleanImplementation.falseValue;
		// unless they are both lower-infinite or have equal lower bounds, false
		boolean intervalLowerInfinite = IntervalTypeImplementation
				.isLowerInfinite(originalIntervalTypeCode);
		boolean possibleBeginIntervalLowerInfinite = IntervalTypeImplementation
				.isLowerInfinite(possibleBeginIntervalTypeCode);

		// Begins are compared with ValueBuffer.equals, not with the ordering operator. A
		// lower-infinite interval never matches a lower-bounded one.
		if (!((intervalLowerInfinite && possibleBeginIntervalLowerInfinite) || (!intervalLowerInfinite
				&& !possibleBeginIntervalLowerInfinite && evaluatedIntervalBegin
				.equals(possibleBeginIntervalBegin))))
			return DbmsBooleanImplementation.falseValue;
		// whether the possible beginning interval is upper-infinite
		if (IntervalTypeImplementation
				.isUpperInfinite(possibleBeginIntervalTypeCode))
			return DbmsBooleanImplementation.trueValue;
		// whether the original interval is upper-infinite
		if (IntervalTypeImplementation.isUpperInfinite(originalIntervalTypeCode))
			return DbmsBooleanImplementation.falseValue;
		// now we know that both are upper bounded, so we can compactly call the
		// smaller than operator to compare the upper bounds
		LinkedList argumentValues2 = new LinkedList();
		// The operator receives (original end, candidate end) and its result is negated. If it
		// reports true for ends 5 and 3, BEGINS answers false; if it reports false, BEGINS answers
		// true.
		argumentValues2.addLast(evaluatedIntervalEnd);
		argumentValues2.addLast(possibleBeginIntervalEnd);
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
		return "BEGINS_" + argumentTypeNames[0] + '_' + argumentTypeNames[1];
	}

	public boolean isDeterministic() {
		return true;
	}

	/**
	 * Reads one short UTF name and copies it into both slots, then reads the interval type object.
	 * A ClassNotFoundException becomes the cause of an IOException.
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
	 * Only the first name is written, because both slots come from one name. readExternal depends
	 * on this order: the name first, then the object.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		MyDataOutputStream.writeSmallUTF(argumentTypeNames[0], out);
		out.writeObject(intervalType);

	}

}

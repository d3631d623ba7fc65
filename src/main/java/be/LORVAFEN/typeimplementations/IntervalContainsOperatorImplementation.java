/*
 * Implements the CONTAINS test between two values of one interval type and returns a boolean value
 * buffer. executeOperator reads both arguments' short type codes and fetches their BEGIN and END
 * bounds through the shared interval type. It settles emptiness and infinite sides from the codes
 * before using the base type's ordering operator on the finite bounds that remain. An empty second
 * argument counts as contained in anything, even an empty first argument, because that check runs
 * first. Serialization writes one name and then the interval type.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class IntervalContainsOperatorImplementation implements
		IntervalOperatorImplementation {
	/**
	 * Shared static declaration of the boolean result; it is not part of the serialized state.
	 */
	private static final TypeDeclaration returnType = TypeDeclaration
			.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);
	private String[] argumentTypeNames;
	private IntervalTypeImplementation intervalType;

	public IntervalContainsOperatorImplementation(
			IntervalTypeImplementation intervalType) {
		this.intervalType = intervalType;
		String intervalTypeName = intervalType.getTypeName();

		// Both slots come from the same type name, so the signature for a type named T is
		// CONTAINS_T_T.
		argumentTypeNames = new String[] { intervalTypeName, intervalTypeName };
	}

	@Override
	public ValueBuffer executeOperator(LinkedList argumentValues) {

		ValueBuffer originalInterval = (ValueBuffer) argumentValues.getFirst();
		ValueBuffer possibleEmbeddedInterval = (ValueBuffer) argumentValues
				.getLast();
		short originalIntervalTypeCode = originalInterval.getByteBuffer()
				.getShort();
		short possibleEmbeddedIntervalTypeCode = possibleEmbeddedInterval.getByteBuffer()
				.getShort();
		// A bound on an infinite side stays null because the
		// InfiniteIntervalsHaveNoBoundsException from getComponentValue is swallowed. Each later
		// use of a bound sits behind a type-code test for that side.
		ValueBuffer evaluatedIntervalBegin = null, evaluatedIntervalEnd = null, possibleEmbeddedIntervalBegin = null, possibleEmbeddedIntervalEnd = null;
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
			possibleEmbeddedIntervalBegin = intervalType.getComponentValue(
					POSSREPCOMPONENTNAMES.BEGIN, possibleEmbeddedInterval);
		} catch (InfiniteIntervalsHaveNoBoundsException e) {
		}
		try {
			possibleEmbeddedIntervalEnd = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.END,
					possibleEmbeddedInterval);
		} catch (InfiniteIntervalsHaveNoBoundsException e) {
		}
		// if the possibly embedded interval is fully-bounded && empty ->true
		if (IntervalTypeImplementation
				.isFullyBounded(possibleEmbeddedIntervalTypeCode)
				&& possibleEmbeddedIntervalBegin
						.equals(possibleEmbeddedIntervalEnd))
			return DbmsBooleanImplementation.trueValue;
		// if the original interval is empty -> false
		if (IntervalTypeImplementation.isFullyBounded(originalIntervalTypeCode)
				&& evaluatedIntervalBegin.equals(evaluatedIntervalEnd))
			return DbmsBooleanImplementation.falseValue;
		// here neither are empty
		// whether the original interval is lower-bounded
		if (!IntervalTypeImplementation.isLowerInfinite(originalIntervalTypeCode)) {
			// When the original begin is bounded, a candidate whose begin is unbounded reaches
			// further down, so the answer is false. When the original is lower-infinite, this
			// whole block is skipped and any candidate begin passes.
			if (IntervalTypeImplementation
					.isLowerInfinite(possibleEmbeddedIntervalTypeCode))
				return DbmsBooleanImplementation.falseValue;
			// from this point, the possibly embedded interval cannot be
			// lower-infinite

			// if the possible embedded interval's start is smaller than the
			// original interval's start
			LinkedList argumentValues2 = new LinkedList();
			// The operator gets (original begin, candidate begin), and a true result returns
			// false. For example, if it reports true for begins 1 and 4, CONTAINS answers false
			// here; if it reports false, the upper ends decide.
			argumentValues2.addLast(evaluatedIntervalBegin);
			argumentValues2.addLast(possibleEmbeddedIntervalBegin);
			if (DbmsBooleanImplementation.getJavaBoolean(intervalType
					.getBaseTypeOrderingOperatorImplementation()
					.executeOperator(argumentValues2))) {
				return DbmsBooleanImplementation.falseValue;
			}
		}

		// THE FALSE CASE where possibleEmbedded is lower-infinite but
		// not the original HAS ALREADY BEEN HANDLED

		// WE CHECK WHETHER THE ORIGINAL INTERVAL IS UPPER-INFINITE
		if (IntervalTypeImplementation.isUpperInfinite(originalIntervalTypeCode))
			return DbmsBooleanImplementation.trueValue;
		// WE CHECK WHETHER THE EMBEDDED INTERVAL IS UPPER-INFINITE
		if (IntervalTypeImplementation
				.isUpperInfinite(possibleEmbeddedIntervalTypeCode))
			return DbmsBooleanImplementation.falseValue;
		// we now know that both are upper-bounded, so we can compare their
		// upper bounds
		LinkedList argumentValues2 = new LinkedList();
		argumentValues2.clear();
		// The order is (candidate end, original end) and the result is negated: true from the
		// operator gives false. Reaching this point requires both upper ends to be finite by type
		// code.
		argumentValues2.addLast(possibleEmbeddedIntervalEnd);
		argumentValues2.addLast(evaluatedIntervalEnd);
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
		return "CONTAINS_" + argumentTypeNames[0] + '_' + argumentTypeNames[1];
	}

	public boolean isDeterministic() {
		return true;
	}

	/**
	 * Mirrors writeExternal: one short UTF name is read first and copied into both slots, then the
	 * interval type object. A missing class surfaces as an IOException that keeps the original
	 * cause.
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
	 * Writes a single name because both slots are built from one.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		MyDataOutputStream.writeSmallUTF(argumentTypeNames[0], out);
		out.writeObject(intervalType);

	}

}

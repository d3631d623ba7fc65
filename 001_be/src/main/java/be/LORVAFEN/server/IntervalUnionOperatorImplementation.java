/*
 * Computes the union of two interval values of one type, and throws IllegalArgumentException when
 * the merge operator reports that the pair does not merge. Each argument's bytes are split into a
 * begin bound, a two-byte marker and an end bound, each bound valueSize wide. Finite result bounds
 * are chosen with the order operator. An infinite side on either input makes that side of the
 * result infinite, and IntervalTypeImplementation's factory methods encode the result.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMessageFormat;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Operator IntervalUnion
 */
final class IntervalUnionOperatorImplementation implements OperatorImplementation_V0104 {

	private String[] typeNames;
	private int valueSize;
	private OperatorImplementation comparisonOperator;
	/**
	 * Its implementation is run on the same argument list before any bytes are read.
	 */
	private IntervalMergesOperator mergeCheck;
	/**
	 * Union of two intervals that merge
	 * @param theType
	 * @param mMC
	 * @param typeName
	 * @param orderOperator
	 */
	IntervalUnionOperatorImplementation (AttributeType theType, IntervalMergesOperator mMC, String typeName, OperatorImplementation orderOperator) {
		comparisonOperator = orderOperator;
		// This must match the bound width the interval values were encoded with, or the slices
		// below would misread the marker and bounds.
		valueSize = theType.getPhysicalSize(theType.getMaxSize());
		typeNames = new String[] {typeName,typeName};
		mergeCheck = mMC;
	}

	@Override
	public ValueBuffer executeOperator(LinkedList args) {
		if (!DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) mergeCheck.getImplementation().executeOperator(args)))
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalUnionOperator.NonMerging"),
					new String[0]));
		ByteBuffer buf1 = ((ScalarValueBuffer) args.getFirst()).getByteBuffer();
		ByteBuffer buf2 = ((ScalarValueBuffer) args.getLast()).getByteBuffer();
		ByteBuffer i11, i12, i21, i22, a1,a3;
		// With valueSize 8, the begin bound is bytes 0-7, the marker bytes 8-9 and the end bound
		// bytes 10-17.
		i11 = (ByteBuffer) ((ByteBuffer) buf1.position(0)).slice().limit(valueSize);
		short b1 = ((ByteBuffer) buf1.position(valueSize)).getShort();
		i12 = (ByteBuffer) ((ByteBuffer) buf1.position(valueSize+2)).slice().limit(valueSize);
		i21 = (ByteBuffer) ((ByteBuffer) buf2.position(0)).slice().limit(valueSize);
		short b2 = ((ByteBuffer) buf2.position(valueSize)).getShort();
		i22 = (ByteBuffer) ((ByteBuffer) buf2.position(valueSize+2)).slice().limit(valueSize);
		// A point interval adds nothing to the other, merging interval
		if (IntervalTypeImplementation.isZeroMarker(b1) && (i11.rewind().equals(i12.rewind())))
			return (ValueBuffer) args.getLast();
		if (IntervalTypeImplementation.isZeroMarker(b2) && (i21.rewind().equals(i22.rewind())))
			return (ValueBuffer) args.getFirst();
		// A negative infinite begin on either input gives an infinite result begin, so no
		// comparison is made and a1 stays null; a1 is only read when the begin is finite.
		boolean negBoundStruct = IntervalTypeImplementation.isNegativeInfinite(b1) ||  IntervalTypeImplementation.isNegativeInfinite(b2);
		if (!negBoundStruct) {
			// The operator gets (begin2, begin1); true keeps begin1, otherwise begin2.
			LinkedList ops = new LinkedList();
			ops.addLast(new ScalarValueBuffer(i21));
			ops.addLast(new ScalarValueBuffer(i11));
			a1 = DbmsBooleanImplementation.getJavaBoolean(
					(ScalarValueBuffer) comparisonOperator.
					executeOperator(ops)) ? i11 : i21;
		} else {
			a1 = null;
		}
		boolean posBoundStruct = IntervalTypeImplementation.isPositiveInfinite(b1) ||  IntervalTypeImplementation.isPositiveInfinite(b2);
		if (!posBoundStruct) {
			// Here the order is (end1, end2); true keeps end1, otherwise end2.
			LinkedList ops = new LinkedList();
			ops.addLast(new ScalarValueBuffer(i12));
			ops.addLast(new ScalarValueBuffer(i22));
			a3 = DbmsBooleanImplementation.getJavaBoolean(
					(ScalarValueBuffer) comparisonOperator.
					executeOperator(ops)) ? i12 : i22;
		} else {
			a3 = null;
		}
		// The four cases are: both sides infinite, infinite end only, infinite begin only, or both
		// bounds finite.
		if (negBoundStruct && posBoundStruct)
			return IntervalTypeImplementation.makeUnbounded(valueSize);
		else
			if (posBoundStruct)
				return IntervalTypeImplementation.makeOpenEnd(new ScalarValueBuffer(a1),valueSize);
			else
				if (negBoundStruct)
				  return IntervalTypeImplementation.makeOpenBegin(new ScalarValueBuffer(a3),valueSize);
			else
				  return IntervalTypeImplementation.makeInterval(new ScalarValueBuffer(a1), new ScalarValueBuffer(a3), valueSize);
	}

	@Override
	public String[] getArgumentTypeNames() {
		return typeNames;
	}

	@Override
	public String getReturnTypeName() {
		// The result has the same interval type as both arguments.
		return typeNames[0];
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

}

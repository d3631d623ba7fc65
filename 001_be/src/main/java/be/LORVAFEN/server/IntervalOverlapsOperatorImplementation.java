/*
 * Decides whether two intervals of the same interval type overlap, returning a DBMS boolean. Each
 * argument is split into its begin bound, a two-byte marker and its end bound. An empty interval
 * on either side gives false at once. Otherwise the answer comes from at most two calls to the
 * bound operator passed in: one on the second interval's end and the first's begin, and one on the
 * first's end and the second's begin. Each call is skipped when a marker shows that one of its
 * bounds is infinite.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.nio.ByteBuffer;
import java.util.LinkedList;

final class IntervalOverlapsOperatorImplementation implements OperatorImplementation_V0104 {

	/**
	 * Both arguments have the interval type named at construction.
	 */
	private String[] argumentTypeNames;
	/**
	 * Two-argument operator on bare bounds that returns a DBMS boolean; every bound comparison
	 * below goes through it.
	 */
	private OperatorImplementation operator;
	/**
	 * Byte size of one bound. With 8, the begin is in bytes 0-7, the marker in bytes 8-9 and the
	 * end in bytes 10-17.
	 */
	private int boundLength;
	
	IntervalOverlapsOperatorImplementation(OperatorImplementation operator, int boundLength, String argType) {
		this.operator = operator;
		this.boundLength = boundLength;
		argumentTypeNames = new String[] {argType, argType};
	}

	@Override
	public ValueBuffer executeOperator(LinkedList parameters) {
		ByteBuffer first = ((ScalarValueBuffer)parameters.getFirst()).getByteBuffer();
		ByteBuffer last = ((ScalarValueBuffer)parameters.getLast()).getByteBuffer();
		// Each slice is a view of exactly boundLength bytes, while the reads move the position of
		// the argument buffers themselves.
		ByteBuffer firstOp1 = (ByteBuffer)((ByteBuffer)first.position(0)).slice().limit(boundLength);
		short firstMarker = ((ByteBuffer)first.position(boundLength)).getShort();
		ByteBuffer firstOp2 = (ByteBuffer)((ByteBuffer)first.position(boundLength+2)).slice().limit(boundLength);
		ByteBuffer lastOp1 = (ByteBuffer)((ByteBuffer)last.position(0)).slice().limit(boundLength);
		short lastMarker = ((ByteBuffer)last.position(boundLength)).getShort();
		ByteBuffer lastOp2 = (ByteBuffer)((ByteBuffer)last.position(boundLength+2)).slice().limit(boundLength);
		// A zero marker with byte-equal begin and end is an empty interval, and an empty interval
		// overlaps nothing.
		if (IntervalTypeImplementation.isZeroMarker(firstMarker) && firstOp1.rewind().equals(firstOp2.rewind())) {
			return DbmsBooleanImplementation.falseValue;
		}
		if (IntervalTypeImplementation.isZeroMarker(lastMarker) && lastOp1.rewind().equals(lastOp2.rewind())) {
			return DbmsBooleanImplementation.falseValue;
		}
		LinkedList opParam = new LinkedList();
		// A false answer for (second end, first begin) rules out overlap.
		if (IntervalTypeImplementation.hasFiniteEnd(lastMarker) && IntervalTypeImplementation.hasFiniteBegin(firstMarker)) {
			opParam.addLast(new ScalarValueBuffer(lastOp2));
			opParam.addLast(new ScalarValueBuffer(firstOp1));
			if (DbmsBooleanImplementation.getNegatedJavaBoolean((ScalarValueBuffer)operator.executeOperator(opParam))) {
				return DbmsBooleanImplementation.falseValue;
			}
		}
		if (IntervalTypeImplementation.hasFiniteEnd(firstMarker) && IntervalTypeImplementation.hasFiniteBegin(lastMarker)) {
			// The list may still hold the arguments of the check above.
			opParam.clear();
			opParam.addLast(new ScalarValueBuffer(firstOp2));
			opParam.addLast(new ScalarValueBuffer(lastOp1));
			return operator.executeOperator(opParam);
		}
		// Reached when the first interval's end or the second's begin is infinite and the check
		// above did not fail.
		return DbmsBooleanImplementation.trueValue;
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public String getReturnTypeName() {
		return "BOOLEAN";
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

}

/*
 * Builds the interval that spans both arguments. Each argument is split into begin bytes, a marker
 * and end bytes. If either argument is empty, the other is returned as it was passed. Otherwise
 * one call of the bound operator on both begins picks the new begin, and one call on both ends
 * picks the new end. Each call is skipped when either argument is infinite on that side. The
 * markers then decide which IntervalTypeImplementation factory assembles the result.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.nio.ByteBuffer;
import java.util.LinkedList;

final class IntervalSpanOperatorImplementation implements OperatorImplementation_V0104 {
	/**
	 * The arguments and the result use the interval type given at construction.
	 */
	private String[] argumentTypeNames;
	/**
	 * Derived from the bounds type at its maximum size, so every bound takes the same number of
	 * bytes. A bound of 8 gives a 2*8+2 = 18 byte interval.
	 */
	private int boundLength;
	/**
	 * Two-argument operator on bare bounds that returns a DBMS boolean; it picks the begin and end
	 * of the result.
	 */
	private OperatorImplementation operator;
	
	IntervalSpanOperatorImplementation(AttributeType boundsType, String argType, OperatorImplementation operator) {
		this.operator = operator;
		boundLength = boundsType.getPhysicalSize(boundsType.getMaxSize());
		argumentTypeNames = new String[] {argType, argType};
	}

	@Override
	public ValueBuffer executeOperator(LinkedList parameters) {
		ByteBuffer first = ((ScalarValueBuffer)parameters.getFirst()).getByteBuffer();
		ByteBuffer last = ((ScalarValueBuffer)parameters.getLast()).getByteBuffer();
		ByteBuffer firstOp1 = (ByteBuffer)((ByteBuffer)first.position(0)).slice().limit(boundLength);
		short firstMarker = ((ByteBuffer)first.position(boundLength)).getShort();
		ByteBuffer firstOp2 = (ByteBuffer)((ByteBuffer)first.position(boundLength+2)).slice().limit(boundLength);
		ByteBuffer lastOp1 = (ByteBuffer)((ByteBuffer)last.position(0)).slice().limit(boundLength);
		short lastMarker = ((ByteBuffer)last.position(boundLength)).getShort();
		ByteBuffer lastOp2 = (ByteBuffer)((ByteBuffer)last.position(boundLength+2)).slice().limit(boundLength);
		// A zero marker with equal bounds marks an empty interval, and spanning it yields the
		// other argument unchanged. When both arguments are empty, the second one is returned.
		if (IntervalTypeImplementation.isZeroMarker(firstMarker) && firstOp1.rewind().equals(firstOp2.rewind())) {
			return (ValueBuffer)parameters.getLast();
		}
		if (IntervalTypeImplementation.isZeroMarker(lastMarker) && lastOp1.rewind().equals(lastOp2.rewind())) {
			return (ValueBuffer)parameters.getFirst();
		}
		// One argument without a finite begin makes the result open at the begin, so begin stays
		// null and is not read.
		boolean negInf = IntervalTypeImplementation.isNegativeInfinite(firstMarker) || IntervalTypeImplementation.isNegativeInfinite(lastMarker);
		ByteBuffer begin = null;
		if (!negInf) {
			LinkedList opParam = new LinkedList();
			opParam.addLast(new ScalarValueBuffer(lastOp1));
			opParam.addLast(new ScalarValueBuffer(firstOp1));
			// A true answer for (second begin, first begin) keeps the first interval's begin, and
			// a false answer keeps the second's.
			begin = DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer)operator.executeOperator(opParam)) ? firstOp1 : lastOp1;
		}
		boolean posInf = IntervalTypeImplementation.isPositiveInfinite(firstMarker) || IntervalTypeImplementation.isPositiveInfinite(lastMarker);
		ByteBuffer end = null;
		if (!posInf) {
			LinkedList opParam = new LinkedList();
			opParam.addLast(new ScalarValueBuffer(firstOp2));
			opParam.addLast(new ScalarValueBuffer(lastOp2));
			// Same pattern for the ends: a true answer for (first end, second end) keeps the first
			// interval's end.
			end = DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer)operator.executeOperator(opParam)) ? firstOp2 : lastOp2;
		}
		// For example, a first argument open at the begin and a second open at the end set both
		// flags, so the result is unbounded.
		if (negInf && posInf) {
			return IntervalTypeImplementation.makeUnbounded(boundLength);
		}
		else if (posInf) {
			return IntervalTypeImplementation.makeOpenEnd(new ScalarValueBuffer(begin), boundLength);
		}
		else if (negInf) {
			return IntervalTypeImplementation.makeOpenBegin(new ScalarValueBuffer(end), boundLength);
		}
		else {
			return IntervalTypeImplementation.makeInterval(new ScalarValueBuffer(begin), new ScalarValueBuffer(end), boundLength);
		}
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public String getReturnTypeName() {
		// The result has the same interval type as the arguments.
		return argumentTypeNames[0];
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}
}

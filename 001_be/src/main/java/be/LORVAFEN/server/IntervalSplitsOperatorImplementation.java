/*
 * Mirror of the split-by test: calling this with (a, b) takes the same steps and gives the same
 * answer as IntervalSplitByOperatorImplementation with (b, a). The answer is false when either
 * interval is empty, when the first is infinite at either side, or when a bound check fails. The
 * bound operator passed in compares the two begins and, when both ends are finite, the two ends.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.nio.ByteBuffer;
import java.util.LinkedList;

final class IntervalSplitsOperatorImplementation implements OperatorImplementation_V0104 {
	private String[] argumentTypeNames;
	/**
	 * Two-argument operator on bare bounds that returns a DBMS boolean; its answers decide the
	 * result.
	 */
	private OperatorImplementation operator;
	private int boundLength;
	
	IntervalSplitsOperatorImplementation(OperatorImplementation operator, int boundLength, String argType) {
		this.operator = operator;
		this.boundLength = boundLength;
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
		// A zero marker with byte-equal bounds is an empty interval, which makes the answer false.
		if (IntervalTypeImplementation.isZeroMarker(firstMarker) && firstOp1.rewind().equals(firstOp2.rewind())) {
			return DbmsBooleanImplementation.falseValue;
		}
		if (IntervalTypeImplementation.isZeroMarker(lastMarker) && lastOp1.rewind().equals(lastOp2.rewind())) {
			return DbmsBooleanImplementation.falseValue;
		}
		// A first interval with no finite begin fails before any comparison.
		if (IntervalTypeImplementation.isNegativeInfinite(firstMarker)) {
			return DbmsBooleanImplementation.falseValue;
		}
		// A second interval open at the begin skips this check. Otherwise the operator must answer
		// true for (first begin, second begin).
		if (!IntervalTypeImplementation.isNegativeInfinite(lastMarker)) {
			LinkedList opParam = new LinkedList();
			opParam.addLast(new ScalarValueBuffer(firstOp1));
			opParam.addLast(new ScalarValueBuffer(lastOp1));
			if (DbmsBooleanImplementation.getNegatedJavaBoolean((ScalarValueBuffer)operator.executeOperator(opParam))) {
				return DbmsBooleanImplementation.falseValue;
			}
		}
		// This must come before the next test. With both intervals open at the end, the answer is
		// false.
		if (IntervalTypeImplementation.isPositiveInfinite(firstMarker)) {
			return DbmsBooleanImplementation.falseValue;
		}
		if (IntervalTypeImplementation.isPositiveInfinite(lastMarker)) {
			return DbmsBooleanImplementation.trueValue;
		}
		// Both ends are finite here, so the operator's answer for (second end, first end) is
		// returned.
		LinkedList opParam = new LinkedList();
		opParam.addLast(new ScalarValueBuffer(lastOp2));
		opParam.addLast(new ScalarValueBuffer(firstOp2));
		return operator.executeOperator(opParam);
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

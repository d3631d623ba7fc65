/*
 * Compares two bit-pattern buffers byte by byte and returns BOOLEAN true only when the left
 * operand is greater. The first differing byte decides, using Java's signed byte order. When one
 * pattern runs out first, the one with more bytes is greater, and equal patterns give false.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.nio.ByteBuffer;
import java.util.LinkedList;

final class BitPatternComparisonOperatorImplementation implements OperatorImplementation_V0104 {

	private static OperatorImplementation_V0104 instance = new BitPatternComparisonOperatorImplementation();
	
	static OperatorImplementation_V0104 getInstance() {
		return instance;
	}

	public ValueBuffer executeOperator(LinkedList valueBuffers) {
		ByteBuffer lhs = ((ScalarValueBuffer) valueBuffers.get(0)).getByteBuffer();
		ByteBuffer rhs = ((ScalarValueBuffer) valueBuffers.get(1)).getByteBuffer();
		int lhc = lhs.capacity();
		int rhc = rhs.capacity();
		// The bound uses each buffer's capacity, while the relative get() advances its position;
		// for example, left {1,2} against right {1,3} returns false at the second byte.
		for (int i = 0; i < lhc && i < rhc; i++) {
			byte lhb = lhs.get();
			byte rhb = rhs.get();
			if (lhb < rhb) {
				return DbmsBooleanImplementation.falseValue;
			} else if (lhb > rhb) {
				return DbmsBooleanImplementation.trueValue;
			}
		}
		// Now determine the result based on capacity. The one with most bytes is greater
		if (lhc > rhc) {
			return DbmsBooleanImplementation.trueValue;
		} else {
			return DbmsBooleanImplementation.falseValue;
		}
	}

	public String[] getArgumentTypeNames() {
		throw new UnsupportedOperationException();
	}

	public String getReturnTypeName() {
		return "BOOLEAN";
	}

	public boolean isDeterministic() {
		return true;
	}

	@Override
	public String getSignature() {
		return getClass().getSimpleName();
	}

}

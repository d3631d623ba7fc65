/*
 * Implements a byte-wise "greater than" test on the raw encodings of two values and returns a
 * shared BOOLEAN value. executeOperator walks both buffers together and decides at the first byte
 * that differs. Length decides only when one encoding is a prefix of the other. A single stateless
 * instance is handed out through getInstance.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.util.LinkedList;

final public class BitPatternComparisonOperatorImplementation implements OperatorImplementation_V0105 {

	private final static OperatorImplementation_V0104 INSTANCE=new BitPatternComparisonOperatorImplementation();
	private final static TypeDeclaration booleanType=TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

	public static OperatorImplementation_V0104 getInstance() {
		return INSTANCE;
	}

	@Override
	public ValueBuffer executeOperator(LinkedList argumentBufferList) {
		ByteBuffer firstByteBuffer=((ValueBuffer)argumentBufferList.getFirst()).getByteBuffer();
		ByteBuffer lastByteBuffer=((ValueBuffer)argumentBufferList.get(1)).getByteBuffer();
		// Lengths come from limit(), while get() reads relatively and advances each buffer's
		// position, so the call moves both buffers forward as it compares.
		int firstLength=firstByteBuffer.limit();
		int lastLength=lastByteBuffer.limit();
		for (int i=0; i<firstLength && i<lastLength; i++) {
			byte firstByte=firstByteBuffer.get();
			byte lastByte=lastByteBuffer.get();
			// Java bytes are signed, so 0x80 (-128) ranks below 0x01 here.
			if (firstByte<lastByte) {
				return DbmsBooleanImplementation.falseValue;
			}
			if (firstByte>lastByte) {
				return DbmsBooleanImplementation.trueValue;
			}
		}
		// With an equal common prefix the longer first argument wins: [1,2,0] against [1,2] is
		// TRUE, while [1,2] against [1,2] and [1,2] against [1,2,0] are both FALSE.
		if (firstLength>lastLength) {
			return DbmsBooleanImplementation.trueValue;
		}
		return DbmsBooleanImplementation.falseValue;
	}

	@Override
	public String[] getArgumentTypeNames() {
		throw new UnsupportedOperationException();
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return booleanType;
	}

	@Override
	public String getReturnTypeName() {
		return "BOOLEAN";
	}

	@Override
	public String getSignature() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	@Override
	public void readExternal(ObjectInput in) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void writeExternal(ObjectOutput out) {
		throw new UnsupportedOperationException();
	}

}

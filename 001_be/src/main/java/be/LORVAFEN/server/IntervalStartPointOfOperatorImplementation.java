/*
 * Returns the begin bound of a single interval as a value of its bounds type. The interval is
 * split into begin bytes, a marker and end bytes. An empty interval, or one with no finite begin,
 * raises IllegalArgumentException. Otherwise the begin bytes are wrapped as the result.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyByteBuffer;
import be.LORVAFEN.util.MyMessageFormat;

import java.nio.ByteBuffer;
import java.util.LinkedList;

final class IntervalStartPointOfOperatorImplementation implements OperatorImplementation_V0104 {
	private String[] argumentTypeNames;
	/**
	 * Bound size taken from the bounds type at its maximum size; it places the marker at this
	 * offset and the end two bytes later.
	 */
	private int boundLength;
	/**
	 * The result is typed as the bounds type, not the interval type.
	 */
	private String returnTypeName;
	
	IntervalStartPointOfOperatorImplementation(AttributeType boundsType, String argType) {
		boundLength = boundsType.getPhysicalSize(boundsType.getMaxSize());
		returnTypeName = boundsType.getTypeName();
		argumentTypeNames = new String[] {argType};
	}

	@Override
	public ValueBuffer executeOperator(LinkedList parameters) {
		ByteBuffer first = ((ScalarValueBuffer)parameters.getFirst()).getByteBuffer();
		ByteBuffer firstOp1 = (ByteBuffer)((ByteBuffer)first.position(0)).slice().limit(boundLength);
		short firstMarker = ((ByteBuffer)first.position(boundLength)).getShort();
		ByteBuffer firstOp2 = (ByteBuffer)((ByteBuffer)first.position(boundLength+2)).slice().limit(boundLength);
		// A zero marker with byte-equal begin and end marks an empty interval, which has no start
		// point.
		if (IntervalTypeImplementation.isZeroMarker(firstMarker) && firstOp1.rewind().equals(firstOp2.rewind())) {
			throw new IllegalArgumentException(Messages.getString("IntervalStartPointOfOperator.IntervalEmpty"));
		}
		else if (IntervalTypeImplementation.isNegativeInfinite(firstMarker)) {
			// The message includes the argument's bytes in hex.
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalStartPointOfOperatorImplementation.NegativeInfinity"), new String[] {MyByteBuffer.toHex(first)}));
		}
		// The result is a slice of exactly boundLength bytes that shares its content with the
		// argument buffer.
		return new ScalarValueBuffer(firstOp1);
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public String getReturnTypeName() {
		return returnTypeName;
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

}

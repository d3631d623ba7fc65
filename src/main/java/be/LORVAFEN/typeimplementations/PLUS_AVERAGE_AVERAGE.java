/*
 * Aggregation operator that adds two AVERAGE values. Each value is decoded from its byte buffer,
 * the counts are summed, and the averages are combined by weight. The identity element is count 0
 * with average 0.0.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public final class PLUS_AVERAGE_AVERAGE implements AggregationOperatorImplementation {
	private static final String[] argumentTypeNames = {"AVERAGE", "AVERAGE"};

	/**
	 * Combining (0, 0.0) with (c, a) for c greater than 0 gives weights 0 and 1, so the result is
	 * (c, a).
	 */
	private static final ValueBuffer identityElement = DbmsAverageImplementation.getAverageValueBufferWithoutException(0, 0.0);

	private static final TypeDeclaration returnDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.AVERAGE_I);

	public ValueBuffer executeOperator(LinkedList orderedArgumentValueBufferLinkedList) {
		// each argument holds a count followed by an average; the result is the count-weighted average
		ByteBuffer byteBuffer1 = ((ValueBuffer) orderedArgumentValueBufferLinkedList.getFirst()).getByteBuffer();
		int count1 = byteBuffer1.getInt();
		double average1 = byteBuffer1.getDouble();
		
		ByteBuffer byteBuffer2 = ((ValueBuffer) orderedArgumentValueBufferLinkedList.get(1)).getByteBuffer();
		int count2 = byteBuffer2.getInt();
		double average2 = byteBuffer2.getDouble();
		
		// This is int addition, so counts whose sum passes Integer.MAX_VALUE wrap around.
		int countTotal = count1 + count2;
		double countTotalDouble = (double) countTotal;
		// Example: (2, 3.0) and (6, 7.0) give a total of 8 and 3.0*0.25 + 7.0*0.75 = 6.0. Two zero
		// counts divide 0 by 0.0 and yield NaN.
		double averageTotal = (average1 * (count1 / countTotalDouble)) + (average2 * (count2 / countTotalDouble));
		return DbmsAverageImplementation.getAverageValueBuffer(countTotal, averageTotal);
	}

	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	public ValueBuffer getIdentityElement() {
		return identityElement;
	}

	public TypeDeclaration getReturnTypeDeclaration() {
		return returnDeclaration;
	}

	public String getReturnTypeName() {
		return "AVERAGE";
	}

	public String getSignature() {
		return getClass().getSimpleName();
	}

	public boolean isDeterministic() {
		return true;
	}

	public void readExternal(ObjectInput in) {

	}

	public void writeExternal(ObjectOutput out) {

	}
}

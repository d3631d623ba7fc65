/*
 * Equality operator for values of a variable-length type. It compares the two arguments first by
 * their leading length and then byte by byte up to the type's physical size.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.nio.ByteBuffer;
import java.util.LinkedList;

final class ScalarEqualityOperatorImplementationForVariableLengthTypes implements OperatorImplementation_V0104 {

	private String[] argumentTypeNames;

	private AbstractDataType type;

	ScalarEqualityOperatorImplementationForVariableLengthTypes(AbstractDataType type) {
		String possRepName = type.getPossRepName();
		this.type = type;
		argumentTypeNames = new String[]{possRepName, possRepName};
	}

	@Override
	public ValueBuffer executeOperator(LinkedList arguments) {
		ByteBuffer a = ((ScalarValueBuffer) arguments.get(0)).getByteBuffer();
		ByteBuffer b = ((ScalarValueBuffer) arguments.get(1)).getByteBuffer();
		// getInt reads the 4-byte length and moves each buffer's position past it, so the later
		// equals starts comparing from there. Differing lengths, for example 5 and 7, give false
		// without reading further.
		int leftSize = a.getInt();
		int rightSize = b.getInt(); // all VariableLength AbstractDataType values MUST start with their length info
		if (leftSize != rightSize)
			return DbmsBooleanImplementation.falseValue;
		int physicalSize = type.getPhysicalSize(leftSize); // also valid for rightSize
		// Both buffers get the same limit from getPhysicalSize, and ByteBuffer.equals compares the
		// bytes between each buffer's position and that limit.
		return (a.limit(physicalSize).equals(b.limit(physicalSize)) ? DbmsBooleanImplementation.trueValue : DbmsBooleanImplementation.falseValue);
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

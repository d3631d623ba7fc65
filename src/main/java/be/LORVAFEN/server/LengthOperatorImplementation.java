/*
 * Returns, as an INT, a length stored as an int at the front of a value's bytes, for one argument
 * of the type named at construction.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.nio.ByteBuffer;
import java.util.LinkedList;

final class LengthOperatorImplementation implements OperatorImplementation_V0104 {

	private String typeName;

	LengthOperatorImplementation(String typeName) {
		this.typeName = typeName;
	}

	@Override
	public ValueBuffer executeOperator(LinkedList arguments) {
		// getInt reads four bytes from the buffer's current position in its byte order and
		// advances that position by four; e.g. leading bytes 00 00 00 05 in big-endian order give
		// 5.
		final ByteBuffer valueBytes = ((ScalarValueBuffer)arguments.get(0)).getByteBuffer();
		return DbmsIntImplementation.getValueBuffer(valueBytes.getInt());
	}

	@Override
	public String[] getArgumentTypeNames() {
		// Builds a new array on each call.
		return new String[] {this.typeName};
	}

	@Override
	public String getReturnTypeName() {
		return "INT";
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	@Override
	public String getSignature() {
		return getClass().getSimpleName();
	}

}

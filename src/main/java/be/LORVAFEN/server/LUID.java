/*
 * Provides a zero-argument operator that returns a LONG identifier from MyUniqueID, flagged as
 * non-deterministic.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyUniqueID;

import java.nio.ByteBuffer;
import java.util.LinkedList;

final class LUID implements OperatorImplementation_V0104 {

	/**
	 * Shared empty array, since the operator takes no arguments.
	 */
	private static final String[] ARGUMENT_TYPE_NAMES = new String[] {};

	@Override
	public ValueBuffer executeOperator(LinkedList arguments) {
		// The arguments are ignored; the null is typed as ByteBuffer for overload resolution of
		// getUniqueID.
		return DbmsLongImplementation.getValueBuffer(MyUniqueID.getUniqueID((ByteBuffer)null));
	}

	@Override
	public String getReturnTypeName() {
		return "LONG";
	}

	@Override
	public String[] getArgumentTypeNames() {
		return LUID.ARGUMENT_TYPE_NAMES;
	}

	@Override
	public boolean isDeterministic() {
		return false;
	}

	@Override
	public String getSignature() {
		// The signature is just the simple class name, "LUID".
		return getClass().getSimpleName();
	}

}

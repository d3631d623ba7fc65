/*
 * Zero-argument operator that returns π as a FLOAT. The value buffer and return declaration are
 * built once in static fields, and each call returns that same buffer while ignoring its argument
 * list.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class PI implements OperatorImplementation_V0105 {
	private static final String[] argumentTypeNames = {};

	private static final ValueBuffer piValue = DbmsFloatImplementation.getValueBuffer(Math.PI);
	private static final TypeDeclaration returnDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.FLOAT_I);

	@Override
	public ValueBuffer executeOperator(LinkedList orderedArgumentValueBufferLinkedList) {
		return piValue;
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return returnDeclaration;
	}

	@Override
	public String getReturnTypeName() {
		return "FLOAT";
	}

	@Override
	public String getSignature() {
		return getClass().getSimpleName();
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	/**
	 * There are no instance fields, so there is nothing to read here or to write below.
	 */
	@Override
	public void readExternal(ObjectInput in) {

	}

	@Override
	public void writeExternal(ObjectOutput out) {

	}
}

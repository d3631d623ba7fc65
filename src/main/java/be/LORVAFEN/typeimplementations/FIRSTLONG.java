/*
 * Zero-argument, deterministic operator that yields the LONG value Long.MIN_VALUE, the lowest
 * long.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class FIRSTLONG implements OperatorImplementation_V0105 {
	private static final String[] noArgumentTypeNames = new String[0];
	private static final TypeDeclaration returnType = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.LONG_I);

	/**
	 * Null until the first executeOperator call, which builds the buffer and keeps it for later
	 * calls.
	 */
	private ValueBuffer cachedValue;

	public FIRSTLONG() {
	}

	@Override
	public ValueBuffer executeOperator(final LinkedList argumentValues) {
		return cachedValue == null? cachedValue = DbmsLongImplementation.getValueBuffer(Long.MIN_VALUE) : cachedValue;
	}

	@Override
	public String[] getArgumentTypeNames() {
		return noArgumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return returnType;
	}

	@Override
	public String getReturnTypeName() {
		return "LONG";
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
	 * Nothing is serialized; cachedValue is rebuilt after deserialization on its next use.
	 */
	@Override
	public void readExternal(ObjectInput in) {
	}

	@Override
	public void writeExternal(ObjectOutput out) {
	}
}

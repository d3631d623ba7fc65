/*
 * Zero-argument, deterministic operator that always yields the same DATE value, built from the
 * components 1, 1, 1.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class FIRSTDATE implements OperatorImplementation_V0105 {
	private static final String[] noArgumentTypeNames = new String[0];
	private static final TypeDeclaration returnType = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.DATE_I);

	/**
	 * Null until the first executeOperator call, which builds the value and keeps it for later
	 * calls.
	 */
	private ValueBuffer cachedValue;

	public FIRSTDATE() {
	}

	@Override
	public ValueBuffer executeOperator(final LinkedList argumentValues) {
		return cachedValue == null? cachedValue = DbmsDateImplementation.getValueBuffer(1, 1, 1) : cachedValue;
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
		return "DATE";
	}

	@Override
	public String getSignature() {
		// Yields the simple class name, here "FIRSTDATE", as the signature.
		return getClass().getSimpleName();
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	/**
	 * No instance state is written or read, so after deserialization cachedValue is null and is
	 * rebuilt on the next call.
	 */
	@Override
	public void readExternal(ObjectInput in) {
	}

	@Override
	public void writeExternal(ObjectOutput out) {
	}
}

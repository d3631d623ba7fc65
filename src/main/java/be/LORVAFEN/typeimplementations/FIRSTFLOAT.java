/*
 * Zero-argument, deterministic operator returning one shared FLOAT value, -Double.MAX_VALUE, the
 * most negative finite double.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class FIRSTFLOAT implements OperatorImplementation_V0105 {
	private static final String[] noArgumentTypeNames = new String[0];
	private static final TypeDeclaration returnType = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.FLOAT_I);
	/**
	 * Built once at class load and shared by every instance, so executeOperator does no work per
	 * call.
	 */
	private static final ValueBuffer constantValue = DbmsFloatImplementation.getValueBuffer(-Double.MAX_VALUE);

	public FIRSTFLOAT() {
	}

	@Override
	public ValueBuffer executeOperator(final LinkedList argumentValues) {
		// getArgumentTypeNames declares no arguments, and the list is not read.
		return constantValue;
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
	 * Nothing is serialized because all state is static.
	 */
	@Override
	public void readExternal(ObjectInput in) {
	}

	@Override
	public void writeExternal(ObjectOutput out) {
	}
}

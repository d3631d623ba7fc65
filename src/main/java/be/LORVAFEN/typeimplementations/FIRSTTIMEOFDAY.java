/*
 * Zero-argument, deterministic operator returning one shared TIMEOFDAY value built from the
 * components 0, 0, 0, 0.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class FIRSTTIMEOFDAY implements OperatorImplementation_V0105 {
	private static final String[] noArgumentTypeNames = new String[0];
	private static final TypeDeclaration returnType = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.TIMEOFDAY_I);
	/**
	 * Created once when the class loads; every call and every instance returns this same buffer.
	 */
	private static final ValueBuffer constantValue = DbmsTimeofdayImplementation.getValueBuffer(0, 0, 0, 0);

	public FIRSTTIMEOFDAY() {
	}

	@Override
	public ValueBuffer executeOperator(final LinkedList argumentValues) {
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
		return "TIMEOFDAY";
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
	 * Both serialization hooks are empty because the only state is static.
	 */
	@Override
	public void readExternal(ObjectInput in) {
	}

	@Override
	public void writeExternal(ObjectOutput out) {
	}
}

/*
 * Implements floating-point division for two FLOAT arguments. executeOperator unwraps both buffers
 * to Java doubles, divides them and wraps the quotient as FLOAT. The getters report the fixed
 * argument types, the return type, the signature (the class's simple name) and that the operator
 * is deterministic.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

final public class DIV_FLOAT_FLOAT implements OperatorImplementation_V0105 {

	private static final String[] argumentTypeNames = new String[] {
		"FLOAT", "FLOAT"
	};

	private static final TypeDeclaration returnTypeDeclaration =
		TypeDeclaration.getTypeDeclaration(null, TYPENAMES.FLOAT_I);

	public ValueBuffer executeOperator(final LinkedList argumentValues) {
		final double a = DbmsFloatImplementation.getJavaDouble(
												(ValueBuffer)argumentValues.getFirst());
		final double b = DbmsFloatImplementation.getJavaDouble(
												(ValueBuffer)argumentValues.get(1));

		// This is plain double division, so a zero divisor gives infinity or NaN rather than an
		// exception.
		return DbmsFloatImplementation.getValueBuffer(a / b);
	}

	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	public TypeDeclaration getReturnTypeDeclaration() {
		return returnTypeDeclaration;
	}

	public String getReturnTypeName() {
		return "FLOAT";
	}

	public String getSignature() {
		return getClass().getSimpleName();
	}

	public boolean isDeterministic() {
		return true;
	}
	
	public void readExternal(final ObjectInput in) {
	}
	
	public void writeExternal(final ObjectOutput out) {
	}
}

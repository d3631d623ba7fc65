/*
 * Computes the sine of an ANGLE argument as a FLOAT. The first argument's buffer is converted to a
 * Java double, passed to Math.sin, and wrapped back as a float value buffer. It reports itself
 * deterministic and takes its signature from the class name. Its external read and write do
 * nothing.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class SIN_ANGLE implements OperatorImplementation_V0105 {

	private static final String[] argumentTypes = new String[]{"ANGLE"};
	
	private static final TypeDeclaration returnDeclaration; static {
		returnDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.FLOAT_I);
	}
	
	public ValueBuffer executeOperator(LinkedList argumentList) {
		return DbmsFloatImplementation.getValueBuffer(Math.sin(DbmsAngleImplementation.getJavaDouble((ValueBuffer)argumentList.getFirst())));
	}

	public String[] getArgumentTypeNames() {
		return argumentTypes;
	}

	public TypeDeclaration getReturnTypeDeclaration() {
		return returnDeclaration;
	}

	public String getReturnTypeName() {
		return "FLOAT";
	}

	public String getSignature() {
		return this.getClass().getSimpleName();
	}

	public boolean isDeterministic() {
		return true;
	}

	public void readExternal(ObjectInput arg0) {
	}

	public void writeExternal(ObjectOutput arg0) {
	}

}

/*
 * Computes the secant of an ANGLE argument as a FLOAT. The first argument is converted to a Java
 * double, and the method returns 1.0 divided by its cosine. Where the cosine nears zero, the
 * result grows very large, and it becomes infinite if cos returns exactly zero. The external read
 * and write do nothing.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class SEC_ANGLE implements OperatorImplementation_V0105 {

	private static final String[] argumentTypes = new String[]{"ANGLE"};
	
	private static final TypeDeclaration returnDeclaration; static {
		returnDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.FLOAT_I);
	}

	public ValueBuffer executeOperator(LinkedList argumentList) {
		return DbmsFloatImplementation.getValueBuffer(1.0/Math.cos(DbmsAngleImplementation.getJavaDouble((ValueBuffer)argumentList.getFirst())));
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

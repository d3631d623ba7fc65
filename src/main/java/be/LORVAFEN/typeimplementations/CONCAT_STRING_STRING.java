/*
 * Joins two STRING arguments end to end. Both are converted to Java strings, concatenated, and the
 * result is wrapped in a new value buffer. The operator holds no state, so readExternal and
 * writeExternal have nothing to save.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

final public class CONCAT_STRING_STRING implements OperatorImplementation_V0105 {

	private final static String[] argumentTypeNames = { "STRING", "STRING" };

	@Override
	public ValueBuffer executeOperator(LinkedList argumentValues) {
		// The first argument comes first in the output: "ab" and "cd" give "abcd".
		return DbmsStringImplementation.getValueBuffer(DbmsStringImplementation.getJavaString((ValueBuffer) argumentValues.getFirst())
				+ DbmsStringImplementation.getJavaString((ValueBuffer) argumentValues.get(1)));
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return TypeDeclaration.STRING;
	}

	@Override
	public String getReturnTypeName() {
		return "STRING";
	}

	@Override
	public String getSignature() {
		return getClass().getSimpleName();
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	@Override
	public void readExternal(ObjectInput ignored) {
		// Do nothing
	}

	@Override
	public void writeExternal(ObjectOutput ignored) {
		// Do nothing
	}

}

package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * EQ for two values of one scalar type whose values have a single encoding each: the values are
 * equal when their encodings are.
 */
public final class ScalarEqualityOperatorImplementation implements OperatorImplementation_V0105 {

	private static final TypeDeclaration returnType = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);
	private String[] argumentTypeNames;

	/**
	 * Default constructor for externalisable, must be made public for
	 * externalisable
	 */
	@Deprecated
	public ScalarEqualityOperatorImplementation() {
	}

	public ScalarEqualityOperatorImplementation(String typeName) {
		argumentTypeNames = new String[] { typeName, typeName };
	}

	@Override
	public ValueBuffer executeOperator(LinkedList arguments) {
		return arguments.getFirst().equals(arguments.get(1)) ? DbmsBooleanImplementation.trueValue : DbmsBooleanImplementation.falseValue;
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return returnType;
	}

	@Override
	public String getReturnTypeName() {
		return "BOOLEAN"; //$NON-NLS-1$
	}

	@Override
	public String getSignature() {
		return "EQ_" + argumentTypeNames[0] + '_' + argumentTypeNames[1]; //$NON-NLS-1$
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException {
		String typeName = MyDataInputStream.getSmallUTFString(in);
		argumentTypeNames = new String[] { typeName, typeName };
	}

	@Override
	public void writeExternal(ObjectOutput out) {
		MyDataOutputStream.writeSmallUTF(argumentTypeNames[0], out);
	}
}

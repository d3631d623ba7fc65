/*
 * Implements integer division of two INT arguments. Both buffers are unwrapped to Java ints, the
 * one overflowing quotient is refused, and the result is wrapped as INT. The remaining methods
 * describe the operator's fixed signature.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

final public class DIV_INT_INT implements OperatorImplementation_V0105 {

	private static final String[] argumentTypeNames = new String[] {
		"INT", "INT"
	};

	private static final TypeDeclaration returnTypeDeclaration =
		TypeDeclaration.INT;

	public ValueBuffer executeOperator(final LinkedList argumentValues) {
		final int a = DbmsIntImplementation.getJavaInt(
												(ValueBuffer)argumentValues.getFirst());
		final int b = DbmsIntImplementation.getJavaInt(
												(ValueBuffer)argumentValues.get(1));

		// MIN_VALUE / -1 is the only int quotient that overflows. The true result, +2147483648,
		// does not fit in an int, and Java would silently wrap it back to MIN_VALUE.
		if (a == Integer.MIN_VALUE && b == -1)
			throw new IllegalArgumentException(
					MyMessageFormat.format(
							Messages.getString("PLUS_INT_INT.Overflow"), //$NON-NLS-1$
							new String[] { }));

		// Division truncates toward zero, so -7 / 2 gives -3. A zero divisor throws
		// ArithmeticException.
		return DbmsIntImplementation.getValueBuffer(a / b);
	}

	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	public TypeDeclaration getReturnTypeDeclaration() {
		return returnTypeDeclaration;
	}

	public String getReturnTypeName() {
		return "INT";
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

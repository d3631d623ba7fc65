/*
 * Implements integer division of two LONG arguments in the same way as the INT variant. Both
 * buffers are unwrapped to Java longs, the single overflowing case is refused, and the quotient is
 * wrapped as LONG.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

final public class DIV_LONG_LONG implements OperatorImplementation_V0105 {

	private static final String[] argumentTypeNames = new String[] {
		"LONG", "LONG"
	};

	private static final TypeDeclaration returnTypeDeclaration =
		TypeDeclaration.getTypeDeclaration(null, TYPENAMES.LONG_I);

	public ValueBuffer executeOperator(final LinkedList argumentValues) {
		final long a = DbmsLongImplementation.getJavaLong(
												(ValueBuffer)argumentValues.getFirst());
		final long b = DbmsLongImplementation.getJavaLong(
												(ValueBuffer)argumentValues.get(1));

		// Long.MIN_VALUE / -1 would need 2^63, which is one past Long.MAX_VALUE. Java would wrap
		// that quotient to MIN_VALUE instead of failing.
		if (a == Long.MIN_VALUE && b == -1)
			throw new IllegalArgumentException(
					MyMessageFormat.format(
							Messages.getString("PLUS_INT_INT.Overflow"), //$NON-NLS-1$
							new String[] { }));

		// Division truncates toward zero, and a zero divisor throws ArithmeticException.
		return DbmsLongImplementation.getValueBuffer(a / b);
	}

	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	public TypeDeclaration getReturnTypeDeclaration() {
		return returnTypeDeclaration;
	}

	public String getReturnTypeName() {
		return "LONG";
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

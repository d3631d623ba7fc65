/*
 * Deterministic INT operator that rounds the first argument down to the nearest multiple of the
 * second's absolute value, in int arithmetic. Cases where negation or subtraction would wrap are
 * handled before the general path, and results below Integer.MIN_VALUE raise
 * NumericOverflowException.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class FLOOR_INT_INT implements OperatorImplementation_V0105 {
	private static final String[] argumentTypeNames = { "INT", "INT" };

	private static final TypeDeclaration returnType = TypeDeclaration.INT;

	public FLOOR_INT_INT() {
	}

	@Override
	public ValueBuffer executeOperator(final LinkedList argumentValues) {
		ValueBuffer valueBuffer = (ValueBuffer)argumentValues.getFirst();
		final int dividend = DbmsIntImplementation.getJavaInt(valueBuffer);
		final int divisor = DbmsIntImplementation.getJavaInt((ValueBuffer)argumentValues.get(1));

		// Math.abs cannot represent 2^31, so this divisor is handled first: the only multiples in
		// range are 0 and Integer.MIN_VALUE.
		if (divisor == Integer.MIN_VALUE) {
			if (dividend >= 0) {
				return DbmsIntImplementation.getValueBuffer(0);
			}
			return DbmsIntImplementation.getValueBuffer(Integer.MIN_VALUE);
		}
		final int absDivisor = java.lang.Math.abs(divisor);

		// Example: 17 and -5 give 17 - 2 = 15.
		if (dividend >= 0) {
			final int remainder = dividend % absDivisor;
			return DbmsIntImplementation.getValueBuffer(dividend - remainder);
		}

		if (dividend == Integer.MIN_VALUE) { // dividend < 0
			// positive dividend outside of range
			if (dividend % absDivisor == 0) {
				return (ValueBuffer)argumentValues.getFirst();
			}
			// Example: Integer.MIN_VALUE with divisor 3 leaves remainder -2, so the floor,
			// -2147483650, is out of range.
			throw new NumericOverflowException();
		}

		// normal dividend
		final int positiveDividend = -dividend;
		final int remainder = positiveDividend % absDivisor; // positive, in range
		if (remainder == 0) {
			return (ValueBuffer)argumentValues.getFirst();
		}
		// Example: -2147483647 and 3 give remainder 1; -2147483646 is below Integer.MIN_VALUE + 3,
		// since the result would be -2147483649.
		if (dividend + remainder < Integer.MIN_VALUE + absDivisor) {// Range test of subtraction below should be done first
			throw new NumericOverflowException();

		}
		return DbmsIntImplementation.getValueBuffer(dividend + remainder - absDivisor);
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
		return "INT";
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
	public void readExternal(ObjectInput in) {
	}

	@Override
	public void writeExternal(ObjectOutput out) {
	}
}

/*
 * Deterministic LONG operator that rounds the first argument down to the nearest multiple of the
 * second's absolute value. Before each step that would wrap in long arithmetic it checks the
 * range, and it raises NumericOverflowException when the floor lies below Long.MIN_VALUE.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class FLOOR_LONG_LONG implements OperatorImplementation_V0105 {
	private static final String[] argumentTypeNames = { "LONG", "LONG" };

	private static final TypeDeclaration returnType = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.LONG_I);

	public FLOOR_LONG_LONG() {
	}

	@Override
	public ValueBuffer executeOperator(final LinkedList argumentValues) {
		ValueBuffer valueBuffer = (ValueBuffer)argumentValues.getFirst();
		final long dividend = DbmsLongImplementation.getJavaLong(valueBuffer);
		final long divisor = DbmsLongImplementation.getJavaLong((ValueBuffer)argumentValues.get(1));

		// Math.abs(Long.MIN_VALUE) is still negative, so this divisor is settled first: the floor
		// is 0 for non-negative dividends and Long.MIN_VALUE otherwise.
		if (divisor == Long.MIN_VALUE) {
			if (dividend >= 0l) {
				return DbmsLongImplementation.getValueBuffer(0l);
			}
			return DbmsLongImplementation.getValueBuffer(Long.MIN_VALUE);
		}
		final long absDivisor = java.lang.Math.abs(divisor);

		// Zero is not taken here; it falls through to the negative path, where with any nonzero
		// divisor its remainder is 0 and the first argument, zero, is returned.
		if (dividend > 0l) {
			final long remainder = dividend % absDivisor;
			return DbmsLongImplementation.getValueBuffer(dividend - remainder);
		}

		if (dividend == Long.MIN_VALUE) { // dividend <= 0
			// positive dividend outside of range
			if (dividend % absDivisor == 0) {
				return (ValueBuffer)argumentValues.getFirst();
			}
			// Example: Long.MIN_VALUE with divisor 3 has remainder -2, so its floor lies two below
			// Long.MIN_VALUE.
			throw new NumericOverflowException();
		}

		// normal dividend
		final long positiveDividend = -dividend;
		final long remainder = positiveDividend % absDivisor; // positive, in range
		if (remainder == 0) {
			return (ValueBuffer)argumentValues.getFirst();
		}
		if (dividend + remainder < Long.MIN_VALUE + absDivisor) {// Range test of subtraction below should be done first
			throw new NumericOverflowException();

		}
		// Example: -7 and 3 give remainder 1, so -7 + 1 - 3 = -9.
		return DbmsLongImplementation.getValueBuffer(dividend + remainder - absDivisor);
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
		return "LONG";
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

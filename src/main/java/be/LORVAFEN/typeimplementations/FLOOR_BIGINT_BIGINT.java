/*
 * Deterministic BIGINT operator that rounds its first argument down to the nearest multiple of the
 * second's absolute value. Negative dividends are negated so that the remainder is taken on a
 * positive number.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigInteger;
import java.util.LinkedList;

public final class FLOOR_BIGINT_BIGINT implements OperatorImplementation_V0105 {
	private static final String[] argumentTypeNames = { "BIGINT", "BIGINT" };

	private static final TypeDeclaration returnType = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BIGINT_I);

	public FLOOR_BIGINT_BIGINT() {
	}

	@Override
	public ValueBuffer executeOperator(final LinkedList argumentValues) {
		final ValueBuffer valueBuffer = (ValueBuffer)argumentValues.getFirst();
		final BigInteger dividend = DbmsBigintImplementation.getJavaBigInteger(valueBuffer);
		final ValueBuffer divisorValueBuffer = (ValueBuffer)argumentValues.getLast();
		// Taking abs makes the divisor's sign irrelevant: 17 with -5 and 17 with 5 both give 15.
		final BigInteger divisor = DbmsBigintImplementation.getJavaBigInteger(divisorValueBuffer).abs();

		if (dividend.compareTo(BigInteger.ZERO) >= 0) {
			// BigInteger.remainder throws ArithmeticException on zero; here the zero divisor's own
			// buffer is returned instead.
			if (divisor.compareTo(BigInteger.ZERO) == 0) {
				return divisorValueBuffer;
			}
			final BigInteger remainder = dividend.remainder(divisor);
			return DbmsBigintImplementation.getValueBuffer(dividend.subtract(remainder));
		}

		final BigInteger positiveDividend = dividend.negate();
		final BigInteger remainder = positiveDividend.remainder(divisor); // positive
		// An exact multiple is already its own floor, so the first argument buffer is returned
		// unchanged.
		if (remainder.compareTo(BigInteger.ZERO) == 0) {
			return valueBuffer;
		}
		// Example: dividend -17, divisor 5: 17 rem 5 = 2, so -17 + 2 - 5 = -20.
		return DbmsBigintImplementation.getValueBuffer(dividend.add(remainder).subtract(divisor));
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
		return "BIGINT";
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

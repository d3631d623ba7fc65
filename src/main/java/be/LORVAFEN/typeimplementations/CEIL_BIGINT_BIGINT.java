/*
 * Rounds the first BIGINT up to the nearest multiple of the absolute value of the second. The work
 * is done in BigInteger, so the result cannot overflow. The divisor's sign never matters, and a
 * result that needs no change reuses the first argument's own buffer.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigInteger;
import java.util.LinkedList;

final public class CEIL_BIGINT_BIGINT implements OperatorImplementation_V0105 {

	final private static String[] argumentTypeNames={"BIGINT","BIGINT"};

	private final static TypeDeclaration bigintType=TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BIGINT_I);

	@Override
	public ValueBuffer executeOperator(LinkedList argumentValues) {
		ValueBuffer firstValue=(ValueBuffer)argumentValues.getFirst();
		BigInteger firstInt=DbmsBigintImplementation.getJavaBigInteger(firstValue);
		ValueBuffer lastValue=(ValueBuffer)argumentValues.getLast();
		BigInteger lastIntAbs=DbmsBigintImplementation.getJavaBigInteger(lastValue).abs();
		// A positive value drops its remainder and adds one full step: 7 with -3 gives remainder 1
		// and 7-1+3=9.
		if (firstInt.compareTo(BigInteger.ZERO)>0) {
			BigInteger remainder=firstInt.remainder(lastIntAbs);
			if (remainder.compareTo(BigInteger.ZERO)==0) {
				return firstValue;
			}
			return DbmsBigintImplementation.getValueBuffer(firstInt.subtract(remainder).add(lastIntAbs));
		} else {
			// For a non-positive first argument and a zero divisor, the zero divisor's own buffer
			// is the answer.
			if (lastIntAbs.compareTo(BigInteger.ZERO)==0) {
				return lastValue;
			}
			// Negating first makes the remainder non-negative, and adding it moves the value
			// toward zero. For example, -7 with 3 gives remainder 1 and result -6, while 0 gives
			// remainder 0 and is returned as is.
			BigInteger remainder=firstInt.negate().remainder(lastIntAbs);
			if (remainder.compareTo(BigInteger.ZERO)==0) {
				return firstValue;
			}
			return DbmsBigintImplementation.getValueBuffer(firstInt.add(remainder));
		}
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return bigintType;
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
	public void readExternal(ObjectInput ignored) {
		// Do nothing
	}

	@Override
	public void writeExternal(ObjectOutput ignored) {
		// Do nothing
	}

}

/*
 * Rounds the first INT up to the nearest multiple of the absolute value of the second. The
 * arithmetic is done in long so that intermediate values cannot wrap, and NumericOverflowException
 * is thrown when the result does not fit in an int.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

final public class CEIL_INT_INT implements OperatorImplementation_V0105 {

	private final static String[] argumentTypeNames={"INT","INT"};

	private final static TypeDeclaration intType=TypeDeclaration.INT;

	@Override
	public ValueBuffer executeOperator(LinkedList argumentValues) {
		ValueBuffer firstValue=(ValueBuffer)argumentValues.getFirst();
		long firstInt=DbmsIntImplementation.getJavaInt(firstValue);
		long lastIntAbs=DbmsIntImplementation.getJavaInt((ValueBuffer)argumentValues.get(1));
		// A divisor of Integer.MIN_VALUE means steps of 2^31. Every value from MIN_VALUE+1 to 0
		// rounds up to 0, MIN_VALUE is already a multiple, and any positive value would need 2^31,
		// which exceeds Integer.MAX_VALUE.
		if (lastIntAbs==Integer.MIN_VALUE) {
			if (firstInt<1) {
				return (firstInt==Integer.MIN_VALUE?firstValue:DbmsIntImplementation.getValueBuffer(0));
			} else {
				throw new NumericOverflowException();
			}
		}
		lastIntAbs=Math.abs(lastIntAbs);
		if (firstInt>0) {
			long remainder=firstInt%lastIntAbs;
			if (remainder==0) {
				return DbmsIntImplementation.getValueBuffer((int)firstInt);
			}
			// Because this sum is done in long it can be checked before narrowing: 2147483647 with
			// divisor 2 leaves remainder 1 and gives 2147483648, which is rejected.
			firstInt=firstInt-remainder+lastIntAbs;
			if (firstInt>Integer.MAX_VALUE) {
				throw new NumericOverflowException();
			}
			return DbmsIntImplementation.getValueBuffer((int)firstInt);
		} else {
			// In long, negating MIN_VALUE is exact, so this gives the same result as the general
			// path. With divisor 3, 2147483648 % 3 is 2 and the result is -2147483646.
			if (firstInt==Integer.MIN_VALUE) {
				return DbmsIntImplementation.getValueBuffer((int)(firstInt+(-firstInt)%lastIntAbs));
			}
			// A non-positive value moves up by the remainder of its negation: -7 with 3 gives -6.
			long remainder=(-firstInt)%lastIntAbs;
			if (remainder==0) {
				return DbmsIntImplementation.getValueBuffer((int)firstInt);
			}
			return DbmsIntImplementation.getValueBuffer((int)(firstInt+remainder));
		}
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return intType;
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
	public void readExternal(ObjectInput ignored) {
		// Do nothing
	}

	@Override
	public void writeExternal(ObjectOutput ignored) {
		// Do nothing
	}

}

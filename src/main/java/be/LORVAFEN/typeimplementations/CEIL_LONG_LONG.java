/*
 * Rounds the first LONG up to the nearest multiple of the absolute value of the second, staying
 * within long arithmetic. Bounds are checked before adding, so a result above Long.MAX_VALUE
 * raises NumericOverflowException instead of wrapping. Results that need no rounding are returned
 * as they are.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

final public class CEIL_LONG_LONG implements OperatorImplementation_V0105 {

	final private static String[] argumentTypeNames={"LONG","LONG"};

	private final static TypeDeclaration longType=TypeDeclaration.getTypeDeclaration(null, TYPENAMES.LONG_I);

	@Override
	public ValueBuffer executeOperator(LinkedList argumentValues) {
		ValueBuffer firstValue=(ValueBuffer)argumentValues.getFirst();
		long firstLong=DbmsLongImplementation.getJavaLong(firstValue);
		long lastLongAbs=DbmsLongImplementation.getJavaLong((ValueBuffer)argumentValues.get(1));
		// Math.abs(Long.MIN_VALUE) stays negative, so this divisor is settled first. Values from
		// MIN_VALUE+1 to 0 round up to 0, MIN_VALUE itself is kept, and a positive value would
		// need 2^63, which does not fit.
		if (lastLongAbs==Long.MIN_VALUE) {
			if (firstLong<1) {
				return (firstLong==Long.MIN_VALUE?firstValue:DbmsLongImplementation.getValueBuffer(0L));
			} else {
				throw new NumericOverflowException();
			}
		}
		lastLongAbs=Math.abs(lastLongAbs);
		if (firstLong>0) {
			long remainder=firstLong%lastLongAbs;
			if (remainder==0) {
				return DbmsLongImplementation.getValueBuffer(firstLong);
			}
			// This compares against MAX_VALUE minus the step instead of forming the sum. For
			// example, MAX_VALUE with divisor 2 gives MAX_VALUE-1, which is above MAX_VALUE-2, so
			// it throws.
			if ((firstLong-remainder)>Long.MAX_VALUE-lastLongAbs) {
				throw new NumericOverflowException();
			}
			return DbmsLongImplementation.getValueBuffer(firstLong-remainder+lastLongAbs);
		} else {
			// Negating MIN_VALUE would overflow, so the remainder is taken directly. Java's %
			// keeps the dividend's sign: MIN_VALUE % 10 is -8, and subtracting it gives
			// -9223372036854775800.
			if (firstLong==Long.MIN_VALUE) {
				return DbmsLongImplementation.getValueBuffer(Long.MIN_VALUE-(Long.MIN_VALUE%lastLongAbs));
			}
			long remainder=(-firstLong)%lastLongAbs;
			if (remainder==0) {
				return DbmsLongImplementation.getValueBuffer(firstLong);
			}
			return DbmsLongImplementation.getValueBuffer(firstLong+remainder);
		}
	}

	@Override
	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	@Override
	public TypeDeclaration getReturnTypeDeclaration() {
		return longType;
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
	public void readExternal(ObjectInput ignored) {
		// Do nothing
	}

	@Override
	public void writeExternal(ObjectOutput ignored) {
		// Do nothing
	}

}

/*
 * Implements exact-decimal division for two SCALEDNUMBER arguments. Both are unwrapped to
 * BigDecimal, divided with a bounded scale, and the rounded quotient is wrapped back as
 * SCALEDNUMBER.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedList;

final public class DIV_SCALEDNUMBER_SCALEDNUMBER
implements OperatorImplementation_V0105 {

	private static final String[] argumentTypeNames = new String[] {
		"SCALEDNUMBER", "SCALEDNUMBER"
	};

	private static final TypeDeclaration returnTypeDeclaration =
		TypeDeclaration.getTypeDeclaration(null, TYPENAMES.SCALEDNUMBER_I);

	public ValueBuffer executeOperator(final LinkedList argumentValues) {
		final BigDecimal a = DbmsScalednumberImplementation.getJavaBigDecimal(
														(ValueBuffer)argumentValues.getFirst());
		// getLast returns the second argument when the list holds exactly two values.
		final BigDecimal b = DbmsScalednumberImplementation.getJavaBigDecimal(
														(ValueBuffer)argumentValues.getLast());

		// The result scale is the larger operand scale, but never less than 64, rounded HALF_UP.
		// For example, 1 / 3 with scales 0 gives 0. followed by 64 threes, and 2 / 3 ends in
		// ...67. A zero divisor makes BigDecimal.divide throw ArithmeticException.
		return DbmsScalednumberImplementation.getValueBuffer(
					a.divide(b,
							Math.max(Math.max(a.scale(), b.scale()), 64),
							RoundingMode.HALF_UP));
	}

	public String[] getArgumentTypeNames() {
		return argumentTypeNames;
	}

	public TypeDeclaration getReturnTypeDeclaration() {
		return returnTypeDeclaration;
	}

	public String getReturnTypeName() {
		return "SCALEDNUMBER";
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

/*
 * Rounds a SCALEDNUMBER to the number of decimal places given by the INT, with halves going away
 * from zero, using integer arithmetic on the unscaled value.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.LinkedList;

public final class ROUND_SCALEDNUMBER_INT implements OperatorImplementation_V0105 {
    private static final String[] argumentTypeNames = new String[] {"SCALEDNUMBER", "INT"};
    private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.SCALEDNUMBER_I);

    public ValueBuffer executeOperator(LinkedList argumentValues) {
        ValueBuffer arg0 = (ValueBuffer)argumentValues.getFirst();
        BigDecimal bigDecimal = DbmsScalednumberImplementation.getJavaBigDecimal(arg0);
        // Number of decimal places to round to.
        int shift = DbmsIntImplementation.getJavaInt((ValueBuffer)argumentValues.getLast());
        int scale = bigDecimal.scale();
        if(scale <= shift) {
            // No rounding needed.
            return arg0;
        }
        // Example: 2.345 has unscaled value 2345 and scale 3. Rounding to 2 places divides by 10,
        // giving quotient 234 and remainder 5. Since 2*5 >= 10, the quotient becomes 235 at scale
        // 2, which is 2.35.
        BigInteger divisor = BigInteger.TEN.pow(scale - shift);
        // divideAndRemainder truncates toward zero, so for a negative value both parts are
        // negative. They are flipped to compare magnitudes, and the sign is put back after
        // rounding: -2.345 gives -234 and -5, then 235, then -2.35.
        BigInteger[] results = bigDecimal.unscaledValue().divideAndRemainder(divisor);
        BigInteger quotient = results[0];
        BigInteger remainder = results[1];
        boolean negative = false;
        if(remainder.compareTo(BigInteger.ZERO) < 0) {
            quotient = quotient.negate();
            remainder = remainder.negate();
            negative = true;
        }
        // Half up: a remainder of at least half the divisor raises the quotient by one.
        if(remainder.multiply(BigInteger.valueOf(2L)).compareTo(divisor) >= 0) {
            quotient = quotient.add(BigInteger.ONE);
        }
        if(negative) {
            quotient = quotient.negate();
        }
        // A negative shift gives a negative scale, which rounds to tens, hundreds and so on. For
        // example, 1234.56 with shift -1 becomes 123 at scale -1, which is 1230.
        return DbmsScalednumberImplementation.getValueBuffer(new BigDecimal(quotient, shift));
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

    @Override
    public boolean isDeterministic() {
        return true;
    }

    /**
     * There is no instance state, so there is nothing to read or write.
     */
    public void readExternal(ObjectInput in) {}

    public void writeExternal(ObjectOutput out) {}
}

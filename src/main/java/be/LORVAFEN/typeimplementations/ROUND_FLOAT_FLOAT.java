/*
 * Rounds the first FLOAT to the nearest multiple of the second argument's magnitude. The magnitude
 * is rounded half up and the sign is put back afterwards, so halves move away from zero.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class ROUND_FLOAT_FLOAT implements OperatorImplementation_V0105 {
    private static final int MANTISSA_BITS = 52;
    /**
     * Equals 2^48. Quotients at or above it are returned unrounded, and quotients below it keep
     * quotient*2 well inside the long range.
     */
    private static final double ROUNDING_LIMIT = Math.pow(2, MANTISSA_BITS-4);
    private static final String[] argumentTypeNames = new String[] {"FLOAT", "FLOAT"};
    private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.FLOAT_I);

    public ValueBuffer executeOperator(LinkedList argumentValues) {
        ValueBuffer arg0 = (ValueBuffer)argumentValues.getFirst();
        double value = DbmsFloatImplementation.getJavaDouble(arg0);
        double magnitude = Math.abs(value);
        // The sign of the step is ignored.
        double step = Math.abs(DbmsFloatImplementation.getJavaDouble((ValueBuffer)argumentValues.get(1)));
        // Example: value -7.3 and step 2 give quotient 3.65. Then (7 + 1) / 2 = 4, which times 2
        // and the negative sign gives -8.
        double quotient = magnitude / step;
        // A zero second argument makes quotient infinite or NaN; both fail this test, so the first
        // argument comes back unchanged.
        if(quotient < ROUNDING_LIMIT) {
            // (floor(2*quotient)+1)/2 in long arithmetic is quotient rounded half up: 3.5 gives 4, 3.4 gives
            // 3.
            return DbmsFloatImplementation.getValueBuffer(((long)(quotient * 2D) + 1L) / 2L * step * ((value < 0D) ? -1 : 1));
        }
        return arg0;
    }

    public String[] getArgumentTypeNames() {
        return argumentTypeNames;
    }

    public TypeDeclaration getReturnTypeDeclaration() {
        return returnTypeDeclaration;
    }

    public String getReturnTypeName() {
        return "FLOAT";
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

package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Greater-than for DATE values: TRUE iff the first argument comes after the second. This is the
 * ordering operator of the type (AbstractTypeImplementation_V0105.getOrderingOperatorImplementation).
 */
final public class GT_DATE_DATE implements OperatorImplementation_V0105 {
    /**
     * Exactly two DATE arguments are expected. Positions 0 and 1 of the argument list are read.
     */
    private final static String[]             argumentTypes    = {"DATE", "DATE"};
    /**
     * One BOOLEAN declaration is shared by every instance.
     */
    private final static TypeDeclaration      returnDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

    public ValueBuffer executeOperator(LinkedList arguments) {
        final ValueBuffer arg1 = (ValueBuffer) arguments.getFirst();
        final ValueBuffer arg2 = (ValueBuffer) arguments.get(1);
        // This compares the 4-byte int at absolute index 0 of each buffer as a signed int, so the
        // buffer's position does not matter. Equal dates give FALSE.
        return arg1.getByteBuffer().getInt(0) > arg2.getByteBuffer().getInt(0) ? DbmsBooleanImplementation.trueValue : DbmsBooleanImplementation.falseValue;
    }

    public String[] getArgumentTypeNames() {
        return argumentTypes;
    }

    public TypeDeclaration getReturnTypeDeclaration() {
        return returnDeclaration;
    }

    public String getReturnTypeName() {
        return "BOOLEAN";
    }

    /**
     * Returns the signature of this special operator implementation.
     *
     * @return the signature.
     */
    public String getSignature() {
        return this.getClass().getSimpleName();
    }

    public boolean isDeterministic() {
        return true;
    }

    /**
     * The operator does not have state either, so this method is a no-op.
     */
    public void readExternal(ObjectInput in) {
        // Nothing is written, so nothing is read. Both methods must stay in step.
        return;
    }

    /**
     * The operator does not have state either, so this method is a no-op.
     */
    public void writeExternal(ObjectOutput out) {
        return;
    }
}

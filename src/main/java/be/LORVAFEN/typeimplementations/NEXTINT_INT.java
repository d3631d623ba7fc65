package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Returns the successor of an INT value; the greatest value has none.
 */
final public class NEXTINT_INT implements OperatorImplementation_V0105 {
    private final static String[]             argumentTypes    = {POSSREPNAMES.INT};
    private final static TypeDeclaration      returnDeclaration = TypeDeclaration.INT;

    public ValueBuffer executeOperator(LinkedList arguments) {
        final ValueBuffer buffer = (ValueBuffer) arguments.getFirst();
        final int value = DbmsIntImplementation.getJavaInt(buffer);
        // The check must come before the addition. Integer.MAX_VALUE + 1 would wrap to
        // Integer.MIN_VALUE (2147483647 + 1 gives -2147483648) without an error.
        if (value == Integer.MAX_VALUE) {
            // This reuses the overflow text of PLUS_INT_INT, formatted with no arguments.
            throw new IllegalArgumentException(
                    MyMessageFormat.format(Messages.getString("PLUS_INT_INT.Overflow"), new String[0]));
        }
        return DbmsIntImplementation.getValueBuffer(value + 1);
    }

    public String[] getArgumentTypeNames() {
        return argumentTypes;
    }

    public TypeDeclaration getReturnTypeDeclaration() {
        return returnDeclaration;
    }

    public String getReturnTypeName() {
        return POSSREPNAMES.INT;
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
        return;
    }

    /**
     * The operator does not have state either, so this method is a no-op.
     */
    public void writeExternal(ObjectOutput out) {
        return;
    }
}

package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Returns the successor of a LONG value; the greatest value has none.
 */
final public class NEXTLONG_LONG implements OperatorImplementation_V0105 {
    private final static String[]             argumentTypes    = {POSSREPNAMES.LONG};
    private final static TypeDeclaration      returnDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.LONG_I);

    public ValueBuffer executeOperator(LinkedList arguments) {
        final ValueBuffer buffer = (ValueBuffer) arguments.getFirst();
        final long value = DbmsLongImplementation.getJavaLong(buffer);
        // The check must come before the addition, since Long.MAX_VALUE + 1 would wrap to
        // Long.MIN_VALUE.
        if (value == Long.MAX_VALUE) {
            // This reuses the PLUS_LONG_LONG overflow text, passing the value and "1" as the two
            // addends.
            throw new IllegalArgumentException(
                    MyMessageFormat.format(Messages.getString("PLUS_LONG_LONG.Overflow"), new String[] {
                            DbmsLongImplementation.getExternalRepresentation(buffer), "1" }));
        }
        // Safe from wrapping here because the maximum was rejected above.
        return DbmsLongImplementation.getValueBuffer(value + 1);
    }

    public String[] getArgumentTypeNames() {
        return argumentTypes;
    }

    public TypeDeclaration getReturnTypeDeclaration() {
        return returnDeclaration;
    }

    public String getReturnTypeName() {
        return POSSREPNAMES.LONG;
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

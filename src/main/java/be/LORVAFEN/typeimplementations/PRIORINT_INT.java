package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Returns the '-1'-th value of an INT value.
 */
final public class PRIORINT_INT implements OperatorImplementation_V0105 {
    private final static String[]             argumentTypes    = {POSSREPNAMES.INT};
    /**
     * Shares the INT declaration used by PLUS_INT_INT.
     */
    private final static TypeDeclaration      returnDeclaration = TypeDeclaration.INT;

    /**
     * @see OperatorImplementation_V0105#executeOperator(LinkedList)
     */
    public ValueBuffer executeOperator(LinkedList arguments) {
        final ValueBuffer buffer = (ValueBuffer) arguments.getFirst();
        final int value = DbmsIntImplementation.getJavaInt(buffer);
        // Integer.MIN_VALUE minus 1 would wrap to Integer.MAX_VALUE, so it is rejected; every
        // other value decrements exactly.
        if (value == Integer.MIN_VALUE) {
            // Reuses the PLUS_INT_INT overflow message key, formatted without arguments.
            throw new IllegalArgumentException(
                    MyMessageFormat.format(Messages.getString("PLUS_INT_INT.Overflow"), new String[0]));
        }
        return DbmsIntImplementation.getValueBuffer(value - 1);
    }

    /**
     * @see OperatorImplementation#getArgumentTypeNames()
     */
    public String[] getArgumentTypeNames() {
        return argumentTypes;
    }

    /**
     * @see OperatorImplementation#getReturnTypeDeclaration()
     */
    public TypeDeclaration getReturnTypeDeclaration() {
        return returnDeclaration;
    }

    /**
     * @see OperatorImplementation#getReturnTypeName()
     */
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

    /**
     * This operator is deterministic, so this method returns <code>true</code>.
     *
     * @return <code>true</code>.
     */
    public boolean isDeterministic() {
        return true;
    }

    /**
     * The operator does not have state either, so this method is a no-op.
     *
     * @param in the input stream.
     */
    public void readExternal(ObjectInput in) {
        return;
    }


    /**
     * The operator does not have state either, so this method is a no-op.
     *
     * @param out the output stream.
     */
    public void writeExternal(ObjectOutput out) {
        return;
    }
}

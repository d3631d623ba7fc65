package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Addition operator for INT values.
 */
final public class PLUS_INT_INT implements AggregationOperatorImplementation {
    private final static String[]             argumentTypes    = {POSSREPNAMES.INT, POSSREPNAMES.INT};
    /**
     * Zero is the identity, so aggregating an empty set of INT values yields 0.
     */
    private final static ValueBuffer          identityValue    = DbmsIntImplementation.getValueBuffer(0);
    private final static TypeDeclaration      returnDeclaration = TypeDeclaration.INT;

    /**
     * Main method, that executes the plus operator.
     *
     * @return the sum of the 2 operands.
     * @throws IllegalArgumentException iff an overflow occurs.
     */
    public ValueBuffer executeOperator(LinkedList arguments) {
        final ValueBuffer arg1 = (ValueBuffer) arguments.getFirst();
        final int operand1 = DbmsIntImplementation.getJavaInt(arg1);
        final ValueBuffer arg2 = (ValueBuffer) arguments.get(1);
        final int operand2 = DbmsIntImplementation.getJavaInt(arg2);
        // Check if we have an overflow.
        long sum = ((long) operand1) + ((long) operand2);
        // Both operands were widened to long, where their sum cannot overflow, so this range test
        // is exact. Example: Integer.MAX_VALUE plus 1 gives 2147483648 and is rejected.
        if (sum > Integer.MAX_VALUE || sum < Integer.MIN_VALUE) {
            // Unlike the LONG operator, this message is formatted with no arguments, so the
            // operand values are not reported.
            throw new IllegalArgumentException(
                    MyMessageFormat.format(Messages.getString("PLUS_INT_INT.Overflow"), new String[0]));
        }
        // The narrowing cast loses nothing because the range was checked above.
        return DbmsIntImplementation.getValueBuffer((int) sum);

    }

    /**
     * @see AggregationOperatorImplementation#getArgumentTypeNames()
     */
    public String[] getArgumentTypeNames() {
        return argumentTypes;
    }

    /**
     * @see AggregationOperatorImplementation#getIdentityElement()
     */
    public ValueBuffer getIdentityElement() {
        return identityValue;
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

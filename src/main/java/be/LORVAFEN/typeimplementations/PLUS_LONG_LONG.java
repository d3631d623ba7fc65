package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Addition operator for LONG values.
 */
final public class PLUS_LONG_LONG implements AggregationOperatorImplementation {
    private final static String[]             argumentTypes    = {POSSREPNAMES.LONG, POSSREPNAMES.LONG};
    private final static ValueBuffer          identityValue    = DbmsLongImplementation.getValueBuffer(0L);
    private final static TypeDeclaration      returnDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.LONG_I);

    /**
     * Main method, that executes the plus operator.
     *
     * @return the sum of the 2 operands.
     */
    public ValueBuffer executeOperator(LinkedList arguments) {
        final ValueBuffer arg1 = (ValueBuffer) arguments.getFirst();
        final ValueBuffer arg2 = (ValueBuffer) arguments.get(1);
        long operand1 = DbmsLongImplementation.getJavaLong(arg1);
        long operand2 = DbmsLongImplementation.getJavaLong(arg2);
        // OK, this should work. First, compute the sign of our result. If positive, the
        // sign of both operands should be positive, otherwise negative.
        final boolean signPositive;
        // Overflow is only possible when both operands have the same nonzero sign; mixed signs or
        // a zero operand cannot overflow and skip the check.
        if (operand1 > 0 && operand2 > 0 || (operand1 < 0 && operand2 < 0)) {
            if (operand1 < 0) {
                // negative
                operand1 = -operand1;
                operand2 = -operand2;
                signPositive = false;
            } else {
                // positive
                signPositive = true;
            }
            // Check the sum against the range of its sign, using the original values for a negative sum.
            if (signPositive ? operand2 > (Long.MAX_VALUE - operand1)
                    : -operand2 < (Long.MIN_VALUE + operand1)) {
                // OVERFLOW !!
                throw new IllegalArgumentException(
                        MyMessageFormat.format(Messages.getString("PLUS_LONG_LONG.Overflow"), new String[]{
                        DbmsLongImplementation.getExternalRepresentation(arg1),
                        DbmsLongImplementation.getExternalRepresentation(arg2)}));
            }
        } else {
            // Mixed signs or a zero operand: the operands are added unchanged.
            signPositive = true;
        }
        // A negative result is rebuilt by negating the checked magnitudes. Example: -3 and -4
        // become 3 and 4 and return -7.
        return signPositive ? DbmsLongImplementation.getValueBuffer(operand1 + operand2)
                : DbmsLongImplementation.getValueBuffer(-operand1 - operand2);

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

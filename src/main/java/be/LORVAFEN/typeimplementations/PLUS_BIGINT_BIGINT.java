package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigInteger;
import java.util.LinkedList;

/**
 * Addition operator for BIGINT values.
 */
final public class PLUS_BIGINT_BIGINT implements AggregationOperatorImplementation {
    private final static String[]             argumentTypes    = {POSSREPNAMES.BIGINT, POSSREPNAMES.BIGINT};
    /**
     * Zero leaves any operand unchanged, so aggregating an empty set of BIGINT values yields zero.
     */
    private final static ValueBuffer          identityValue    = DbmsBigintImplementation.getValueBuffer(BigInteger.ZERO);
    private final static TypeDeclaration      returnDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BIGINT_I);

    /**
     * Main method, that executes the plus operator.
     *
     * @return the sum of the 2 operands.
     */
    public ValueBuffer executeOperator(LinkedList arguments) {
        // Only the first two list elements are read and any further ones are ignored; a list with
        // fewer than two elements makes LinkedList throw before any addition.
        final ValueBuffer arg1 = (ValueBuffer) arguments.getFirst();
        final ValueBuffer arg2 = (ValueBuffer) arguments.get(1);
        final BigInteger bigIntegerArg1 = DbmsBigintImplementation.getJavaBigInteger(arg1);
        final BigInteger bigIntegerArg2 = DbmsBigintImplementation.getJavaBigInteger(arg2);
        // BigInteger has no fixed width, so unlike the INT and LONG operators no overflow check is
        // made here.
        final BigInteger result = bigIntegerArg1.add(bigIntegerArg2);
        return DbmsBigintImplementation.getValueBuffer(result);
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
        return POSSREPNAMES.BIGINT;
    }

    /**
     * Returns the signature of this special operator implementation.
     *
     * @return the signature.
     */
    public String getSignature() {
        // The signature is the simple class name, so renaming the class changes the signature.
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

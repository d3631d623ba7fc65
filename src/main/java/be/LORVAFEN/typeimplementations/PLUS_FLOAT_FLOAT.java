package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Operator implementation for addition on float values.
 */
final public class PLUS_FLOAT_FLOAT implements AggregationOperatorImplementation {

    private final static String[]             argumentTypes    = {POSSREPNAMES.FLOAT, POSSREPNAMES.FLOAT};
    /**
     * Zero is the identity, but 0.0 plus -0.0 gives 0.0 under IEEE rules, so a negative zero
     * passed through it comes back positive.
     */
    private final static ValueBuffer          identityValue    = DbmsFloatImplementation.getValueBuffer(0.0d);
    private final static TypeDeclaration      returnDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.FLOAT_I);

    /**
     * Main method, that executes the plus operator.
     *
     * @return the sum of the 2 operands.
     */
    public ValueBuffer executeOperator(LinkedList arguments) {
        // Only the first two list elements are used; fewer than two makes LinkedList throw.
        final ValueBuffer arg1 = (ValueBuffer) arguments.getFirst();
        final double operand1 = DbmsFloatImplementation.getJavaDouble(arg1);
        final ValueBuffer arg2 = (ValueBuffer) arguments.get(1);
        final double operand2 = DbmsFloatImplementation.getJavaDouble(arg2);
        // Plain double addition raises no exception: a too-large sum becomes infinity and NaN
        // operands give NaN.
        return DbmsFloatImplementation.getValueBuffer(operand1 + operand2);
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
        return POSSREPNAMES.FLOAT;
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

/*
 * Adds two SCALEDNUMBER values as an aggregation operator: each argument buffer is decoded to a
 * BigDecimal, the two are added, and the sum is encoded back into a buffer. Aggregation can start
 * from the static zero identity, and since the object keeps no instance state, externalization
 * writes and reads nothing.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.util.LinkedList;

final public class PLUS_SCALEDNUMBER_SCALEDNUMBER implements AggregationOperatorImplementation {
   
    private final static String[]       argumentTypes    = {POSSREPNAMES.SCALEDNUMBER, POSSREPNAMES.SCALEDNUMBER};
    /**
     * Zero is the additive identity, so folding any value x with it yields x.
     */
    private final static ValueBuffer    identityValue    = DbmsScalednumberImplementation.getValueBuffer(BigDecimal.ZERO);
    private final static TypeDeclaration returnDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.SCALEDNUMBER_I);
   
    @Override
    public ValueBuffer executeOperator(LinkedList arguments) {
        final ValueBuffer arg1 = (ValueBuffer) arguments.getFirst();
        final BigDecimal bigDecimalArg1 = DbmsScalednumberImplementation.getJavaBigDecimal(arg1);
        // With exactly two arguments in the list, getLast is the second operand.
        final ValueBuffer arg2 = (ValueBuffer) arguments.getLast();
        final BigDecimal bigDecimalArg2 = DbmsScalednumberImplementation.getJavaBigDecimal(arg2);
        // BigDecimal.add is exact and takes the larger operand scale, e.g. 1.5 + 2.25 gives 3.75
        // with scale 2.
        final BigDecimal result = bigDecimalArg1.add(bigDecimalArg2);
        return DbmsScalednumberImplementation.getValueBuffer(result);
    }

    @Override
    public String[] getArgumentTypeNames() {
        return argumentTypes;
    }

    @Override
    public ValueBuffer getIdentityElement() {
        return identityValue;
    }

    @Override
    public TypeDeclaration getReturnTypeDeclaration() {
        return returnDeclaration;
    }

    @Override
    public String getReturnTypeName() {
        return POSSREPNAMES.SCALEDNUMBER;
    }

    @Override
    public String getSignature() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }

    @Override
    public void readExternal(ObjectInput mi) {
        return;
    }

    @Override
    public void writeExternal(ObjectOutput mo) {
        return;
    }

}

/*
 * Implements ABS for one SCALEDNUMBER argument, returning a SCALEDNUMBER: the first argument is
 * decoded to a BigDecimal, its absolute value is taken and the result is encoded again. The class
 * is stateless, so externalization writes and reads nothing.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class ABS_SCALEDNUMBER
    implements OperatorImplementation_V0105
{
    private static final String [] ARGUMENT_TYPES = new String [] { "SCALEDNUMBER" };
    private static final TypeDeclaration RETURN_TYPE = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.SCALEDNUMBER_I);
    
    public String [] getArgumentTypeNames() { return ARGUMENT_TYPES; }
    public TypeDeclaration getReturnTypeDeclaration() { return RETURN_TYPE; }
    public String getReturnTypeName() { return "SCALEDNUMBER"; }
    public boolean isDeterministic() { return true; }

    public ValueBuffer executeOperator(LinkedList arguments)
    {
        // BigDecimal.abs keeps the scale, so -1.50 becomes 1.50, and it cannot overflow.
        return DbmsScalednumberImplementation.getValueBuffer(DbmsScalednumberImplementation.getJavaBigDecimal((ValueBuffer) arguments.getFirst()).abs());
    }

    /**
     * No-args constructor.
     */
    public ABS_SCALEDNUMBER() { }

    //======================================================
    // Required by Externalizable
    //======================================================

    public void readExternal(ObjectInput oo) { }
    public void writeExternal(ObjectOutput oo) { }

    public String getSignature()
    {
        // Yields the simple class name, here ABS_SCALEDNUMBER.
        return this.getClass().getSimpleName();
    }
}

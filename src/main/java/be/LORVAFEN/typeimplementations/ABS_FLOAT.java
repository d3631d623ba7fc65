/*
 * Implements ABS for one FLOAT argument, returning a FLOAT: the first argument is decoded to a
 * double, passed through Math.abs and encoded again. No state is kept, so the Externalizable
 * methods have nothing to write or read.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class ABS_FLOAT
    implements OperatorImplementation_V0105
{
    private static final String [] ARGUMENT_TYPES = new String [] { "FLOAT" };
    private static final TypeDeclaration RETURN_TYPE = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.FLOAT_I);

    public String [] getArgumentTypeNames() { return ARGUMENT_TYPES; }
    public TypeDeclaration getReturnTypeDeclaration() { return RETURN_TYPE; }
    public String getReturnTypeName() { return "FLOAT"; }
    public boolean isDeterministic() { return true; }

    public ValueBuffer executeOperator(LinkedList arguments)
    {
        // Math.abs on a double cannot overflow; -0.0 becomes 0.0 and NaN stays NaN.
        return DbmsFloatImplementation.getValueBuffer(Math.abs(DbmsFloatImplementation.getJavaDouble((ValueBuffer) arguments.getFirst())));
    }

    /**
     * No-args constructor.
     */
    public ABS_FLOAT() { }

    //======================================================
    // Required by Externalizable
    //======================================================

    public void readExternal(ObjectInput oo) { }
    public void writeExternal(ObjectOutput oo) { }

    public String getSignature()
    {
        // Yields the simple class name, here ABS_FLOAT.
        return this.getClass().getSimpleName();
    }
}

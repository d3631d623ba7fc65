/*
 * Implements ABS for one INT argument, returning an INT, by decoding the first argument to an int
 * and encoding its absolute value. The class is stateless, so externalization writes and reads
 * nothing.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class ABS_INT
    implements OperatorImplementation_V0105
{
    private static final String [] ARGUMENT_TYPES = new String [] { "INT" };
    private static final TypeDeclaration RETURN_TYPE = TypeDeclaration.INT;
    
    public String [] getArgumentTypeNames() { return ARGUMENT_TYPES; }
    public TypeDeclaration getReturnTypeDeclaration() { return RETURN_TYPE; }
    public String getReturnTypeName() { return "INT"; }
    public boolean isDeterministic() { return true; }

    public ValueBuffer executeOperator(LinkedList arguments)
    {
        final int v = DbmsIntImplementation.getJavaInt((ValueBuffer) arguments.getFirst());
        // Math.abs(Integer.MIN_VALUE) returns MIN_VALUE itself, because +2147483648 does not fit
        // in an int, so that single input is reported as an overflow instead of yielding a
        // negative result.
        if(v == Integer.MIN_VALUE)
        {
            throw new NumericOverflowException();
        }
        return DbmsIntImplementation.getValueBuffer(Math.abs(v));
    }

    /**
     * No-args constructor.
     */
    public ABS_INT() { }

    //======================================================
    // Required by Externalizable
    //======================================================

    public void readExternal(ObjectInput oo) { }
    public void writeExternal(ObjectOutput oo) { }

    public String getSignature()
    {
        return this.getClass().getSimpleName();
    }
}

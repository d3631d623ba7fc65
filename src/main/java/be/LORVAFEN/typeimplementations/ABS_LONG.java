/*
 * Implements ABS for one LONG argument, returning a LONG, by decoding the first argument to a long
 * and encoding its absolute value. The class is stateless, so externalization writes and reads
 * nothing.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class ABS_LONG
    implements OperatorImplementation_V0105
{
    private static final String [] ARGUMENT_TYPES = new String [] { "LONG" };
    private static final TypeDeclaration RETURN_TYPE = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.LONG_I);

    public String [] getArgumentTypeNames() { return ARGUMENT_TYPES; }
    public TypeDeclaration getReturnTypeDeclaration() { return RETURN_TYPE; }
    public String getReturnTypeName() { return "LONG"; }
    public boolean isDeterministic() { return true; }

    public ValueBuffer executeOperator(LinkedList arguments)
    {
        final long v = DbmsLongImplementation.getJavaLong((ValueBuffer) arguments.getFirst());
        // Math.abs(Long.MIN_VALUE) returns MIN_VALUE itself, because +9223372036854775808 does not
        // fit in a long, so that single input is reported as an overflow instead of yielding a
        // negative result.
        if(v == Long.MIN_VALUE)
        {
            throw new NumericOverflowException();
        }
        return DbmsLongImplementation.getValueBuffer(Math.abs(v));
    }

    /**
     * No-args constructor.
     */
    public ABS_LONG() { }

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

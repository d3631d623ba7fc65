/*
 * Implements the inverse cosecant for one FLOAT argument, returning an ANGLE: the argument is
 * inverted, checked against the arcsine domain and passed to Math.asin, and the radian result is
 * encoded as an angle. The class is stateless.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class ACOSEC_FLOAT
    implements OperatorImplementation_V0105
{
    private static final String [] ARGUMENT_TYPES = new String [] { "FLOAT" };
    private static final TypeDeclaration RETURN_TYPE = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.ANGLE_I);

    public String [] getArgumentTypeNames() { return ARGUMENT_TYPES; }
    public TypeDeclaration getReturnTypeDeclaration() { return RETURN_TYPE; }
    public String getReturnTypeName() { return "ANGLE"; }
    public boolean isDeterministic() { return true; }

    public ValueBuffer executeOperator(LinkedList arguments)
    {
        // The inverse cosecant of x equals asin(1/x); for x = 2 the argument is 0.5 and the result
        // is about 0.5236 radians.
        final double asinArgument = 1.0 / DbmsFloatImplementation.getJavaDouble((ValueBuffer) arguments.getFirst());
        // Inputs with magnitude below 1 give a reciprocal outside [-1, 1] and are rejected with
        // that reciprocal in the message; x = 0 gives Infinity and is rejected too. NaN fails both
        // comparisons, passes through, and asin returns NaN.
        if(asinArgument < -1.0 || asinArgument > 1.0)
        {
            throw new IllegalArgumentException(Double.toString(asinArgument));
        }
        return DbmsAngleImplementation.getAngleValueBuffer(Math.asin(asinArgument));
    }

    /**
     * No-args constructor.
     */
    public ACOSEC_FLOAT() { }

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

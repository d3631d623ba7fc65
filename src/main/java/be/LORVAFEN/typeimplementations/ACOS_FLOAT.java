/*
 * Implements the inverse cosine for one FLOAT argument, returning an ANGLE: the argument is
 * checked against [-1, 1] and passed to Math.acos, and the radian result is encoded as an angle.
 * The class is stateless, so externalization writes and reads nothing.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class ACOS_FLOAT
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
        final double acosArgument = DbmsFloatImplementation.getJavaDouble((ValueBuffer) arguments.getFirst());
        // Math.acos would return NaN outside [-1, 1], so such inputs are rejected here instead,
        // with the value in the message; NaN itself fails both comparisons and yields NaN.
        if(acosArgument < -1.0 || acosArgument > 1.0)
        {
            throw new IllegalArgumentException(Double.toString(acosArgument));
        }
        // acos(0.5) is about 1.0472 radians, and results lie in [0, π].
        return DbmsAngleImplementation.getAngleValueBuffer(Math.acos(acosArgument));
    }

    /**
     * No-args constructor.
     */
    public ACOS_FLOAT() { }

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

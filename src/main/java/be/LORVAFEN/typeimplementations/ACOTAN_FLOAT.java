/*
 * Implements the inverse cotangent for one FLOAT argument, returning an ANGLE: the argument is
 * inverted and passed to Math.atan, and the radian result is encoded as an angle. The class is
 * stateless, so externalization writes and reads nothing.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class ACOTAN_FLOAT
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
        // Taken as atan(1/x), which needs no domain check: x = 1 gives π/4, x = 0.0 gives Infinity
        // and so π/2, x = -0.0 gives -π/2, and any negative x gives a negative angle.
        return DbmsAngleImplementation.getAngleValueBuffer(Math.atan(1.0 / DbmsFloatImplementation.getJavaDouble((ValueBuffer) arguments.getFirst())));
    }

    /**
     * No-args constructor.
     */
    public ACOTAN_FLOAT() { }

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

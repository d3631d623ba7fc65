/*
 * Implements the inverse tangent for one FLOAT argument, returning an ANGLE: the first argument is
 * decoded to a double and passed to Math.atan, and the radian result is encoded as an angle. The
 * class is stateless, so externalization writes and reads nothing.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class ATAN_FLOAT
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
        // atan accepts any double, so no domain check is needed: results lie between -π/2 and π/2,
        // atan(1) is π/4, and positive or negative infinity gives π/2 or -π/2.
        return DbmsAngleImplementation.getAngleValueBuffer(Math.atan(DbmsFloatImplementation.getJavaDouble((ValueBuffer) arguments.getFirst())));
    }

    /**
     * No-args constructor.
     */
    public ATAN_FLOAT() { }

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

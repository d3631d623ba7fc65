/*
 * Computes the inverse cotangent of a FLOAT as an ANGLE by taking the reciprocal of the argument
 * and applying Math.atan to it. No range check is made, because arctangent accepts every double,
 * so each result lies between -π/2 and π/2.
 */
package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

public final class ACOTAN_FLOAT
implements OperatorImplementation_V0104
{
    //--------------------------------------------------------------------------
    //                         CLASS VARIABLES
    //--------------------------------------------------------------------------

    private static final String[] ARGUMENT_TYPES = { "FLOAT" };

    //--------------------------------------------------------------------------
    //                        INSTANCE VARIABLES
    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    //                             CONSTRUCTORS
    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    //                        CLASS BEHAVIOR METHODS
    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    //                     INSTANCE BEHAVIOR METHODS
    //--------------------------------------------------------------------------

    @Override
    public
    ValueBuffer executeOperator(LinkedList parameters)
    {

        // Get the cotangent.
        double x = DbmsFloatImplementation.getJavaDouble
            ((ValueBuffer) parameters.get(0));
        // arccot(x) is taken as atan(1/x), so x = 1 gives π/4. Dividing by zero does not throw for
        // doubles: x = 0.0 gives Infinity and π/2, while -0.0 gives -Infinity and -π/2. An
        // infinite x gives a zero reciprocal and a zero angle.
        double cotan = 1 / x;

        // Calculate the inverse cotangent.
        x = Math.atan(cotan);

        // Construct the result.
        return DbmsAngleImplementation.getAngleValueBuffer(x);
    }

    @Override
    public String getReturnTypeName()
    {
        return "ANGLE";
    }

    @Override
    public String[] getArgumentTypeNames()
    {
        return ARGUMENT_TYPES;
    }

    @Override
    public boolean isDeterministic()
    {
        return true;
    }
}

/*
 * Computes the inverse secant of a FLOAT as an ANGLE. executeOperator takes the reciprocal of the
 * argument and rejects a reciprocal outside [-1, 1], so only arguments with magnitude at least 1
 * pass. It then wraps Math.acos of the reciprocal, giving an angle between 0 and π.
 */
package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

public final class ASEC_FLOAT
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

        // Get the secant.
        double x = DbmsFloatImplementation.getJavaDouble
            ((ValueBuffer) parameters.get(0));
        // arcsec(x) equals acos(1/x): x = 2 gives 0.5 and acos yields π/3, about 1.0472, while x =
        // -1 gives -1 and π. x = 0 makes this Infinity, which the following check rejects with
        // IllegalArgumentException.
        double sec = 1 / x;

        // The inverse secant is only defined for values outside of -1 and 1.
        if (sec < -1 || sec > 1) { throw new IllegalArgumentException(); }

        // Calculate the inverse secant.
        x = Math.acos(sec);

        // Construct the result.
        return DbmsAngleImplementation.getAngleValueBuffer(x);
    }

    @Override
    public String getReturnTypeName()
    {
        // The declared return type names the angle type because the value passed on comes from
        // getAngleValueBuffer, not from the float implementation.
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

/*
 * Computes the arcsine of a FLOAT as an ANGLE. executeOperator reads the first list element and
 * throws IllegalArgumentException for values below -1 or above 1. It then wraps the Math.asin
 * result, which lies between -π/2 and π/2, through the angle implementation.
 */
package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

/**
 * An argument of 0.5 gives π/6, about 0.5236, an argument of 1 gives π/2, and 1.5 is rejected. A
 * NaN argument passes the range test because comparisons with NaN are false, and Math.asin returns
 * NaN for it.
 */
public final class ASIN_FLOAT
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

        // FIRST ARGUMENT
        // Get the argument and retrieve the sine.
        double x = DbmsFloatImplementation.getJavaDouble
            ((ValueBuffer) parameters.get(0));

        // The arcsine is only defined for values between -1 and 1.
        if (x < -1 || x > 1) { throw new IllegalArgumentException(); }

        // Calculate the asin.
        x = Math.asin(x);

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
        // Every call hands back the same static one-element array.
        return ARGUMENT_TYPES;
    }

    @Override
    public boolean isDeterministic()
    {
        return true;
    }
}

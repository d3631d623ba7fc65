/*
 * Computes the inverse cosecant of a FLOAT and returns it as an ANGLE. executeOperator takes the
 * reciprocal of the argument and rejects reciprocals outside [-1, 1]. It then passes the
 * reciprocal to Math.asin, so the angle lies between -π/2 and π/2.
 */
package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

public final class ACOSEC_FLOAT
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

        // Get the cosecant.
        double x = DbmsFloatImplementation.getJavaDouble
            ((ValueBuffer) parameters.get(0));
        // The inverse cosecant of x is the arcsine of 1/x: for x = 2 the reciprocal is 0.5 and
        // asin gives π/6, about 0.5236. Dividing a double by zero does not throw, so x = 0 yields
        // Infinity here and the next check rejects it.
        double cosec = 1 / x;

        // Only for values between -1 and 1.
        if (cosec < -1 || cosec > 1) { throw new IllegalArgumentException(); }

        // Calculate the inverse cosecant.
        x = Math.asin(cosec);

        // Construct the result.
        return DbmsAngleImplementation.getAngleValueBuffer(x);
    }

    @Override
    public String getReturnTypeName()
    {
        // The value handed on is the Math.asin result wrapped by the angle implementation, which
        // is why the declared type is ANGLE rather than FLOAT.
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
        // Deterministic because the result depends only on the argument, with no state read.
        return true;
    }
}

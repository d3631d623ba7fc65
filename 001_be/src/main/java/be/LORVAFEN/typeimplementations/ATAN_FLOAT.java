/*
 * Computes the arctangent of a FLOAT and returns it as an ANGLE. executeOperator reads the first
 * list element and applies Math.atan without any range check, because arctangent is defined for
 * every double. It then wraps the result through the angle implementation.
 */
package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

/**
 * The result lies between -π/2 and π/2: 1 gives π/4, about 0.7854, positive infinity gives π/2 and
 * NaN stays NaN.
 */
public final class ATAN_FLOAT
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

        // Get the argument.
        double x = DbmsFloatImplementation.getJavaDouble
            ((ValueBuffer) parameters.get(0));

        // Calculate the atan.
        x = Math.atan(x);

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
        // Deterministic because the result depends on the argument alone.
        return true;
    }
}

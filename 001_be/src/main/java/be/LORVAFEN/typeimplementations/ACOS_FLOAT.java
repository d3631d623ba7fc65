/*
 * Computes the arccosine of a FLOAT and returns it as an ANGLE. executeOperator reads the first
 * list element and throws IllegalArgumentException for values outside [-1, 1]. It then wraps the
 * Math.acos result, which lies between 0 and π, through the angle implementation.
 */
package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

/**
 * A NaN argument is not caught by the range test, because every comparison with NaN is false, and
 * Math.acos then returns NaN.
 */
public final class ACOS_FLOAT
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

        // The arccosine is only defined for values between -1 and 1.
        if (x < -1 || x > 1) { throw new IllegalArgumentException(); }

        // Calculate the arccos.
        x = Math.acos(x);

        // Construct the result.
        return DbmsAngleImplementation.getAngleValueBuffer(x);
    }

    @Override
    public String getReturnTypeName()
    {
        // For x = 0 the operator yields π/2, about 1.5708, and for x = -1 it yields π. These
        // Math.acos values are what the declared ANGLE return type carries.
        return "ANGLE";
    }

    @Override
    public String[] getArgumentTypeNames()
    {
        // ARGUMENT_TYPES is one shared array, so the caller receives the same instance every time.
        return ARGUMENT_TYPES;
    }

    @Override
    public boolean isDeterministic()
    {
        return true;
    }
}

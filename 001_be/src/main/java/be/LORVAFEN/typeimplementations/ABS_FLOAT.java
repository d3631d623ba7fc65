/*
 * Registers an absolute-value operator over a single FLOAT argument that returns a FLOAT.
 * executeOperator reads the first list element as a double, applies Math.abs and wraps the result
 * back into a buffer, while the remaining methods describe the operator's signature and purity to
 * its caller.
 */
package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

public final class ABS_FLOAT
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
        // Only the first list element is read, so extra elements are ignored and an empty list
        // makes get throw IndexOutOfBoundsException.
        double x = DbmsFloatImplementation.getJavaDouble
            ((ValueBuffer) parameters.get(0));
        // Double absolute value cannot overflow: -3.5 gives 3.5, -0.0 gives 0.0 and NaN stays NaN.
        return DbmsFloatImplementation.getValueBuffer(Math.abs(x));
    }

    @Override
    public String getReturnTypeName()
    {
        return "FLOAT";
    }

    @Override
    public String[] getArgumentTypeNames()
    {
        // The same static array is returned on every call, so a caller that changes it changes it
        // for all later callers.
        return ARGUMENT_TYPES;
    }

    @Override
    public boolean isDeterministic()
    {
        return true;
    }
}

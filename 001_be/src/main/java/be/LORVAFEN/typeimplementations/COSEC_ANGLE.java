/*
 * Computes the cosecant of an ANGLE and returns it as a FLOAT. The angle is read as a double, its
 * sine is taken with Math.sin, and the reciprocal is wrapped by the float implementation.
 */
package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

/**
 * cosec(argument)
 */
public final class COSEC_ANGLE
implements OperatorImplementation_V0104
{
    //--------------------------------------------------------------------------
    //                         CLASS VARIABLES
    //--------------------------------------------------------------------------
    
    private static final String[] ARGUMENT_TYPES = { "ANGLE" };
    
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
        ScalarValueBuffer x =
            (ScalarValueBuffer)parameters.get(0);
        double y = DbmsAngleImplementation.getJavaDouble(x);
        // A zero sine raises no exception. π/6 gives a sine of 0.5 and a result of 2.0, an angle
        // of 0 gives 1/0 = Infinity, and π gives a very large finite value because
        // Math.sin(Math.PI) is about 1.2e-16 rather than zero.
        return DbmsFloatImplementation.getValueBuffer(1 / Math.sin(y));
    }
    
    @Override
    public String getReturnTypeName()
    {
        return "FLOAT";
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

package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

public final class ABS_LONG implements OperatorImplementation_V0104
{
    //--------------------------------------------------------------------------
    //                         CLASS VARIABLES
    //--------------------------------------------------------------------------
    
    private static final String[] ARGUMENT_TYPES = { "LONG" };
    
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

    /**
     * Performs the ABS_LONG operation. A <code>NumericOverflowException</code> 
     * can occur:
     * <UL>
     * <LI>LONG_MIN 
     * </UL>
     * @param parameters The arguments to execute the operator with. The list
     * consists of:
     * <OL>
     * <LI>x
     * </OL>
     * @return a <code>ValueBuffer</code> containing the result of the operation
     * @throws NumericOverflowException if LONG_MIN is passed as argument.
     * A <code>NumericOverflowException</code> cannot occur
     * for any of the other <code>LONG</code> values that fit into the range.
     */
    @Override
    public
    ValueBuffer executeOperator(LinkedList parameters)
    {
        ScalarValueBuffer argument = 
            (ScalarValueBuffer)parameters.get(0);
        long x = DbmsLongImplementation.getJavaLong(argument);
        // Math.abs(Long.MIN_VALUE) returns Long.MIN_VALUE unchanged, because +9223372036854775808
        // is one past Long.MAX_VALUE. This single input is rejected instead of being returned as a
        // negative value.
        if (x == Long.MIN_VALUE)
        {
            throw new NumericOverflowException();
        }

        // With the minimum excluded, the result lies between 0 and Long.MAX_VALUE and cannot wrap.
        return DbmsLongImplementation.getValueBuffer(Math.abs(x));
    }
    
    @Override
    public String getReturnTypeName()
    {
        return "LONG";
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

package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

/**
 * Calculates the absolute value of an INT.
 * <P>
 * During execution of the operator a <code>NumericOverflowException</code> can
 * occur:
 * <UL>
 * <LI>INT_MIN
 * </UL>
  */
public final class ABS_INT
implements OperatorImplementation_V0104
{
    //--------------------------------------------------------------------------
    //                         CLASS VARIABLES
    //--------------------------------------------------------------------------
    
    private static final String[] ARGUMENT_TYPES = { "INT" };
    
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
     * Performs the ABS_INT operation. A <code>NumericOverflowException</code> 
     * can occur:
     * <UL>
     * <LI>INT_MIN 
     * </UL>
     * @param parameters The arguments to execute the operator with. The list
     * consists of:
     * <OL>
     * <LI>x
     * </OL>
     * @return a <code>ValueBuffer</code> containing the result of the operation
     * @throws NumericOverflowException if INT_MIN is passed as argument.
     * A <code>NumericOverflowException</code> cannot occur
     * for any of the other <code>INT</code> values that fit into the range.
     */
    @Override
    public
    ValueBuffer executeOperator(LinkedList parameters)
    {
        ScalarValueBuffer argument = 
            (ScalarValueBuffer)parameters.get(0);
        int x = DbmsIntImplementation.getJavaInt(argument);
        // Math.abs(Integer.MIN_VALUE) returns Integer.MIN_VALUE itself, because +2147483648 does
        // not fit in an int. Without this test, that one input would come back silently negative.
        if (x == Integer.MIN_VALUE)
        {
            throw new NumericOverflowException();
        }
        // Every other int, from -2147483647 to 2147483647, has an absolute value in range, so this
        // call cannot wrap.
        return DbmsIntImplementation.getValueBuffer(Math.abs(x));
    }
    
    @Override
    public String getReturnTypeName()
    {
        return "INT";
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

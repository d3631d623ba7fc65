package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

/**
 * Rounds the first INT up to the nearest multiple of the second; the sign of the second is
 * ignored. Example: 7 and 3 give 9, -7 and 3 give -6, and 6 and -3 give 6.
 */
public final class CEIL_INT_INT
implements OperatorImplementation_V0104
{
    //--------------------------------------------------------------------------
    //                         CLASS VARIABLES
    //--------------------------------------------------------------------------

    private static final String[] ARGUMENT_TYPES = { "INT", "INT" };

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
        ScalarValueBuffer x = (ScalarValueBuffer) parameters.get(0),
              y = (ScalarValueBuffer) parameters.get(1);
        
        // Both values are widened to long so the rounded-up sum can be computed and tested against
        // Integer.MAX_VALUE before it is narrowed back to int.
        long partRet = DbmsIntImplementation.getJavaInt(x),
             partArg = DbmsIntImplementation.getJavaInt(y),
             ret;
        
        // The only multiples of 2147483648 that fit in an int are Integer.MIN_VALUE and 0, so this
        // divisor is settled here directly.
        if (Integer.MIN_VALUE == partArg)
        {
            /*
             * This one is too messy to reduce to any of the other values.
             * Positive -> overflow
             * Negative -> partRet | 0; depending on value of partRet
             */
            if (0 < partRet)
            {
                // A positive value would round up to 2147483648, one past Integer.MAX_VALUE.
                throw new NumericOverflowException();
            }
            if (Integer.MIN_VALUE == partRet) { return x; }
            else { return DbmsIntImplementation.getValueBuffer(0); }
        }

        // General case
        partArg = Math.abs(partArg);

        ScalarValueBuffer buffer;    
        if (0 < partRet) // Positive
        {
            // A second argument of 0 throws ArithmeticException at this long remainder. The other
            // branch does the same.
            long tmpRem = partRet % partArg;
            if (0 == tmpRem) // No padding needed
            {
                // Result = partRet
                buffer = DbmsIntImplementation.getValueBuffer((int)partRet);
                return (ValueBuffer) buffer;
            }
            // Calculate representation
            ret = partRet - tmpRem + partArg;
            // Example: 2147483647 and 2 give 2147483648, which cannot be narrowed to int.
            if (ret > Integer.MAX_VALUE)
            {
                throw new NumericOverflowException();
            }
        }
        else // "Partial return value" <= 0
        {
            if (Integer.MIN_VALUE == partRet)
            {
                return DbmsIntImplementation.getValueBuffer((int)(partRet + (-partRet) % partArg));
            }
            /*
             * Depending on -partRet.
             * We skip the check because of the fact that ret can never be
             * out of range -> at most zero; not padding added
             */
            ret = -partRet;
            // For a non-positive value, rounding up moves it toward zero by the remainder of its
            // magnitude. Example: -7 and 3 give a remainder of 1, and -7 + 1 = -6. The result
            // stays between the value and 0, so no overflow test is needed.
            long tmpRem = ret % partArg;
            if (0 == tmpRem) // No padding needed; We already did -partRet
            {
                // Result = partRet
                buffer = DbmsIntImplementation.getValueBuffer((int)partRet);
                return (ValueBuffer) buffer;
            }
            // Calculate representation; Result should be zero.
            ret = partRet + tmpRem;            
        }
        
        buffer = DbmsIntImplementation.getValueBuffer((int)ret);
        return (ValueBuffer) buffer;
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

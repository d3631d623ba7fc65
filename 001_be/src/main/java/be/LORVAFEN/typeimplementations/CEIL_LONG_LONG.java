package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

/**
 * Rounds the first LONG up to the nearest multiple of the absolute value of the second. Example: 7
 * and 3 give 9, and -7 and -3 give -6.
 */
public final class CEIL_LONG_LONG
implements OperatorImplementation_V0104
{
    //--------------------------------------------------------------------------
    //                         CLASS VARIABLES
    //--------------------------------------------------------------------------
    
    private static final String[] ARGUMENT_TYPES = { "LONG", "LONG" };
    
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
        
        
        long partRet = DbmsLongImplementation.getJavaLong(x),
             partArg = DbmsLongImplementation.getJavaLong(y),
             ret;
        
        // This divisor must be handled before Math.abs below, which would return Long.MIN_VALUE
        // unchanged. The only long multiples of 2^63 are Long.MIN_VALUE and 0. So positive inputs
        // overflow, Long.MIN_VALUE stays itself, and other non-positive inputs become 0.
        if (Long.MIN_VALUE == partArg)
        {
            /*
             * This one is too messy to reduce to any of the other values.
             * Positive -> overflow
             * Negative -> partRet | 0; depending on value of partRet
             */
            if (0 < partRet)
            {
                throw new NumericOverflowException();
            }
            if (Long.MIN_VALUE == partRet) { return x; }
            else { return DbmsLongImplementation.getValueBuffer(0L); }
        }
        
        // General case
        partArg = Math.abs(partArg);
        
        ScalarValueBuffer buffer;
        if (0 < partRet) // Positive part return value
        {
            long tmpRem;

            // A second argument of 0 throws ArithmeticException at this remainder. The other
            // branch does the same.
            tmpRem = partRet % partArg;
            if (0 == tmpRem)
            {
                // Result = partRet
                buffer = DbmsLongImplementation.getValueBuffer(partRet);
                return (ValueBuffer) buffer;
            }
            // Calculate representation, for which we need a difference between
            // partial return value and extra buffer which could cause overflow.
            if (partRet - tmpRem > Long.MAX_VALUE - partArg)
            {
                throw new NumericOverflowException();
            }
            // The preceding test is arranged so neither side can overflow. partRet - tmpRem is at
            // least 0, and Long.MAX_VALUE - partArg is at least 0 because partArg is positive
            // here.
            ret = partRet - tmpRem + partArg;
        }
        else // "Partial return value" <= 0
        {
            // Negating Long.MIN_VALUE gives Long.MIN_VALUE again, so this input is settled before
            // the negation below.
            if (Long.MIN_VALUE == partRet)
            {
                return DbmsLongImplementation.getValueBuffer(Long.MIN_VALUE - (Long.MIN_VALUE % partArg));
            }
            /*
             * Depending on -partRet.
             * We skip the check because of the fact that ret can never be
             * out of range -> at most zero; no padding added
             */
            ret = -partRet;
            // Example: -7 and 3 give a remainder of 1 on the magnitude 7, so the result is -7 + 1
            // = -6. The result always lies between the value and 0.
            long tmpRem = ret % partArg;
            if (0 == tmpRem) // Mod is zero; no remainder
            {
            	// Result = partRet
            	buffer = DbmsLongImplementation.getValueBuffer(partRet);
            	return (ValueBuffer) buffer;
            }
            ret = partRet + tmpRem; // Result should be zero.
        }
        
        buffer = DbmsLongImplementation.getValueBuffer(ret);
        return (ValueBuffer) buffer;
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

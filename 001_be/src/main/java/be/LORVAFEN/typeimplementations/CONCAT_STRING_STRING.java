/*
 * Joins two STRING arguments end to end into a new STRING. executeOperator converts the first two
 * list elements to Java strings, concatenates them with + and wraps the result. Any
 * InvalidValueException raised along the way is turned into an unchecked exception.
 */
package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

public final class CONCAT_STRING_STRING
implements OperatorImplementation_V0104
{
    //--------------------------------------------------------------------------
    //                         CLASS VARIABLES
    //--------------------------------------------------------------------------
    
    private static final String[] ARGUMENT_TYPES = { "STRING", "STRING" };
    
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
    ValueBuffer executeOperator(LinkedList parameters) {
        try {
            String str1 = DbmsStringImplementation.getJavaString
                ((ScalarValueBuffer) parameters.get(0));
            String str2 = DbmsStringImplementation.getJavaString
                ((ScalarValueBuffer) parameters.get(1));
            
            // The first argument comes first, so "ab" and "cd" give "abcd", and an empty string on
            // either side leaves the other unchanged.
            return DbmsStringImplementation.getValueBuffer(str1 + str2);
        } catch (InvalidValueException ive) {
            // executeOperator declares no checked exception, so the InvalidValueException is
            // rethrown unchecked with the original kept as its cause.
            throw new RuntimeException(ive);
        }
    }
    
    @Override
    public String[] getArgumentTypeNames()
    {
        return ARGUMENT_TYPES;
    }
    
    @Override
    public String getReturnTypeName()
    {
        return "STRING";
    }
    
    @Override
    public boolean isDeterministic()
    {
        return true;
    }
}

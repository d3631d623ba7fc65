package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

/**
 * This class implements the binary AND operator applied to boolean values.
 * The identity element of the operator is TRUE.
 * This class is a singleton.
 */
public final class AND_BOOLEAN_BOOLEAN
implements     AggregationOperatorImplementation,
               BinaryBooleanOperatorImplementation
{
    //--------------------------------------------------------------------------
    //                         CLASS VARIABLES
    //--------------------------------------------------------------------------
    
    private static final String[] ARGUMENT_TYPES = { "BOOLEAN", "BOOLEAN" };

    /**
     * This class is a singleton.
     */
    private static final AND_BOOLEAN_BOOLEAN INSTANCE =
        new AND_BOOLEAN_BOOLEAN();
    
    //--------------------------------------------------------------------------
    //                             CONSTRUCTORS
    //--------------------------------------------------------------------------

    public static final AND_BOOLEAN_BOOLEAN getInstance()
    {
        // All callers share this one instance; the private constructor stops any other from being
        // created.
        return AND_BOOLEAN_BOOLEAN.INSTANCE;
    }

    private AND_BOOLEAN_BOOLEAN() { }
    
    //--------------------------------------------------------------------------
    //                        CLASS BEHAVIOR METHODS
    //--------------------------------------------------------------------------
    
    //--------------------------------------------------------------------------
    //                     INSTANCE BEHAVIOR METHODS
    //--------------------------------------------------------------------------

    /**
     * Returns true if the first parameter AND the second parameter are true.
     * These parameters can be any object implementing the ScalarValueBuffer
     * interface.
     * @param parameters The arguments to execute the operator with. The list
     * consists of:
     * <OL>
     * <LI>B1
     * <LI>B2
     * </OL>
     * @return <code>DbmsBooleanImplementation.trueValue</code> if B1 AND B2 is
     * true, otherwise <code>DbmsBooleanImplementation.falseValue</code>
     */
    @Override
    public
    ValueBuffer executeOperator(LinkedList parameters)
    {
        ScalarValueBuffer b1 = (ScalarValueBuffer) parameters.get(0);
        ScalarValueBuffer b2 = (ScalarValueBuffer) parameters.get(1);
        
        // && short-circuits, so B2 is not converted when B1 is already false. The result is one of
        // the shared trueValue and falseValue objects, never a new buffer.
        return (DbmsBooleanImplementation.getJavaBoolean(b1) &&
                DbmsBooleanImplementation.getJavaBoolean(b2))
            ? (ValueBuffer)DbmsBooleanImplementation.trueValue
            : (ValueBuffer)DbmsBooleanImplementation.falseValue;
    }

    /**
     * Returns the names of the argument types of the operator
     * @return the names of the argument types
     */
    @Override
    public String[] getArgumentTypeNames()
    {
        return ARGUMENT_TYPES;
    }
    
    /**
     * Returns true as the AND function on BOOLEAN values is deterministic.
     * @return true
     */
    @Override
    public boolean isDeterministic()
    {
        return true;
    }
    
    /**
     * The indentity value of the AND operator is TRUE.
     * @return <code>DbmsBooleanImplementation.trueValue</code>
     */
    @Override
    public ScalarValueBuffer getIdentityElement()
    {
        // TRUE is the result of AND over an empty set. Adding TRUE to any set never changes the
        // conjunction, which keeps aggregation consistent.
        return DbmsBooleanImplementation.trueValue;
    }

    /**
     * Returns the negated value of the AND operator with the given arguments.
     * @param arg1 a textual expression of a boolean value
     * @param arg2 a textual expression of a boolean value
     * @return textual expression that is the negation of calling AND on
     * the given arguments
     */
	@Override
	public String getNegated(String arg1, String arg2)
	{
		// De Morgan: NOT(A AND B) equals NOT(A) OR NOT(B). Example: "P" and "Q" give
		// "OR(NOT(P),NOT(Q))". The arguments are pasted in verbatim, with no added quoting or
		// parentheses.
		return "OR(NOT(" + arg1 + "),NOT(" + arg2 + "))";
	}
    
    @Override
    public String getReturnTypeName()
    {
        return "BOOLEAN";
    }
}

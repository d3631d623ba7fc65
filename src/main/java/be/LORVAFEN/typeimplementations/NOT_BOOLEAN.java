package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Negation of a BOOLEAN. Expressions simplify NOT(NOT(x)) to x, and NOT of a binary boolean
 * operator to that operator's negated form (BinaryBooleanOperatorImplementation.getNegated).
 */
public final class NOT_BOOLEAN
    implements OperatorImplementation_V0105
{
    /**
     * getArgumentTypeNames hands out this array itself, so callers must not modify it.
     */
    private static final String [] ARGUMENT_TYPES = new String [] { "BOOLEAN" };
    /**
     * One shared instance; getInstance returns it.
     */
    private static final NOT_BOOLEAN INSTANCE = new NOT_BOOLEAN();
    private static final TypeDeclaration RETURN_TYPE = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

    /**
     * Instances made with the public constructor are separate objects but behave the same, since
     * the class has no fields.
     */
    public static final NOT_BOOLEAN getInstance() { return INSTANCE; }

    public String [] getArgumentTypeNames() { return ARGUMENT_TYPES; }
    public TypeDeclaration getReturnTypeDeclaration() { return RETURN_TYPE; }
    public String getReturnTypeName() { return "BOOLEAN"; }
    public boolean isDeterministic() { return true; }

    public ValueBuffer executeOperator(LinkedList arguments)
    {
        // Only the first argument is read.
        return DbmsBooleanImplementation.getNegatedJavaBooleanBuffer((ValueBuffer) arguments.getFirst());
    }

    /**
     * No-args constructor.
     */
    @Deprecated
    public NOT_BOOLEAN() { }

    //======================================================
    // Required by Externalizable
    //======================================================

    /**
     * The class has no fields, so nothing is written or read.
     */
    public void readExternal(ObjectInput oo) { }
    /**
     * Must stay empty together with readExternal, since the stream holds nothing for this class.
     */
    public void writeExternal(ObjectOutput oo) { }

    public String getSignature()
    {
        // Returns the simple class name, here "NOT_BOOLEAN".
        return this.getClass().getSimpleName();
    }
}

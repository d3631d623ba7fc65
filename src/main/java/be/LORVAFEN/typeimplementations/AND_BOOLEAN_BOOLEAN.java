/*
 * Implements logical AND over two BOOLEAN arguments, along with what aggregation and negation
 * need: TRUE as the identity element and a De Morgan rewrite of the negation. A shared instance is
 * available through getInstance. The class keeps no state, so externalization writes and reads
 * nothing.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class AND_BOOLEAN_BOOLEAN
    implements BinaryBooleanOperatorImplementation, AggregationOperatorImplementation
{
    private static final String [] ARGUMENT_TYPES = new String [] { "BOOLEAN", "BOOLEAN" };
    /**
     * INSTANCE is built before RETURN_TYPE is assigned, because static fields are initialized in
     * textual order; the constructor is empty, so it must not come to depend on RETURN_TYPE.
     */
    private static final AND_BOOLEAN_BOOLEAN INSTANCE = new AND_BOOLEAN_BOOLEAN();
    private static final TypeDeclaration RETURN_TYPE = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

    public static final AND_BOOLEAN_BOOLEAN getInstance() { return INSTANCE; }

    public String [] getArgumentTypeNames() { return ARGUMENT_TYPES; }
    public TypeDeclaration getReturnTypeDeclaration() { return RETURN_TYPE; }
    public String getReturnTypeName() { return "BOOLEAN"; }
    public boolean isDeterministic() { return true; }

    public ValueBuffer executeOperator(LinkedList arguments)
    {
        // Java's && short-circuits, so the second argument is never decoded when the first is
        // false.
        return (DbmsBooleanImplementation.getJavaBoolean((ValueBuffer) arguments.getFirst()) && DbmsBooleanImplementation.getJavaBoolean((ValueBuffer) arguments.get(1)))
            ? DbmsBooleanImplementation.trueValue
            : DbmsBooleanImplementation.falseValue;
    }

    /**
     * AND(TRUE, x) equals x for either value of x, so TRUE is the neutral starting value.
     */
    public ValueBuffer getIdentityElement()
    {
        return DbmsBooleanImplementation.trueValue;
    }

    /**
     * Returns a string that is the negation of this operator, applied to the two given parameters.
     */
    public String getNegated(String first, String second)
    {
        // By De Morgan, NOT(a AND b) equals NOT a OR NOT b; with first X and second Y this builds
        // OR(NOT(X),NOT(Y)), splicing the arguments in unchanged.
        return new StringBuilder()
            .append("OR(")
            .append("NOT(").append(first).append(')')
            .append(',')
            .append("NOT(").append(second).append(')')
            .append(')')
            .toString();
    }

    /**
     * No-args constructor.
     */
    @Deprecated
    public AND_BOOLEAN_BOOLEAN() { }

    //======================================================
    // Required by Externalizable
    //======================================================

    public void readExternal(ObjectInput oo) { }
    public void writeExternal(ObjectOutput oo) { }

    public String getSignature()
    {
        // Yields the simple class name, here AND_BOOLEAN_BOOLEAN.
        return this.getClass().getSimpleName();
    }
}

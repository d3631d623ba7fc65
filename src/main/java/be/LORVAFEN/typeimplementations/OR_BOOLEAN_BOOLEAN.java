/*
 * Implements boolean OR of two BOOLEAN values as one stateless, shared instance. It also serves as
 * an aggregation operator with false as its identity, and as a binary boolean operator that can
 * give its negated form as expression text.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * ORs two BOOLEANs.
 */

public final class OR_BOOLEAN_BOOLEAN
implements AggregationOperatorImplementation, BinaryBooleanOperatorImplementation {

    private static final String[] argumentTypeNames = {"BOOLEAN", "BOOLEAN"};
    private static final OR_BOOLEAN_BOOLEAN instance = new OR_BOOLEAN_BOOLEAN();
    private static final TypeDeclaration returnTypeDeclaration =
        TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

    public static OR_BOOLEAN_BOOLEAN getInstance() {
        return instance;
    }

    /**
     * <p>
     * @deprecated use getInstance() instead
     */
    @Deprecated
    public OR_BOOLEAN_BOOLEAN() {
    }

    public ValueBuffer executeOperator(LinkedList arguments) {
        // Java's || short-circuits, so when the first argument is true the second is never
        // converted. For example, true with false returns the shared trueValue.
        return DbmsBooleanImplementation.getJavaBoolean((ValueBuffer) (arguments.getFirst())) || DbmsBooleanImplementation.getJavaBoolean((ValueBuffer) (arguments.get(
            1))) ? DbmsBooleanImplementation.trueValue : DbmsBooleanImplementation.falseValue;
    }

    public String[] getArgumentTypeNames() {
        return argumentTypeNames;
    }

    /**
     * false is the identity because false OR x equals x. Aggregating no values therefore yields
     * false.
     */
    public ValueBuffer getIdentityElement() {
        return DbmsBooleanImplementation.falseValue;
    }

    /**
     * Uses De Morgan's law, so arguments "a" and "b" give "AND(NOT(a),NOT(b))".
     */
    public String getNegated(String arg1, String arg2) {
        return new StringBuilder().append("AND(NOT(").append(arg1).append("),NOT(").append(arg2).append("))").toString();
    }

    public TypeDeclaration getReturnTypeDeclaration() {
        return returnTypeDeclaration;
    }

    public String getReturnTypeName() {
        return "BOOLEAN";
    }

    public String getSignature() {
        return getClass().getSimpleName();
    }

    public boolean isDeterministic() {
        return true;
    }

    /**
     * The class holds no per-instance state, so reading and writing its external form do nothing.
     */
    public void readExternal(ObjectInput in) {
    }

    public void writeExternal(ObjectOutput out) {
    }
}

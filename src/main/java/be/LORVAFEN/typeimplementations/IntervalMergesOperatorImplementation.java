package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Operator implementation for the temporal merges operator. A merges B is true iff a overlaps b or a meets b.
 */
public final class IntervalMergesOperatorImplementation implements IntervalOperatorImplementation {

    /**
     * One shared BOOLEAN declaration serves every instance, since the result type never depends on
     * the interval type.
     */
    private final static TypeDeclaration booleanTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);
    private String[] argumentTypeNames;
    private IntervalMeetsOperatorImplementation meetsOperator;
    private IntervalOverlapsOperatorImplementation overlapsOperator;

    public IntervalMergesOperatorImplementation(String intervalTypeName, IntervalOverlapsOperatorImplementation overlaps, IntervalMeetsOperatorImplementation meets) {
        overlapsOperator = overlaps;
        meetsOperator = meets;
        argumentTypeNames = new String[] {intervalTypeName, intervalTypeName};
    }

    /**
     * Executes the operator.
     * Calculation is:
     * We check if <code>this</code> overlaps <code>other</code> and return the result if true is returned.
     * If not, we check if <code>this</code> meets <code>other</code> and return the result.
     *
     * @param arguments All interval values that must be considered. First value is interpreted as <code>a</code>, last value as <code>b</code>,
     *                  all others are ignored.
     * @return Boolean {@link be.LORVAFEN.typeimplementations.ValueBuffer} with the result.
     */
    @Override
    public ValueBuffer executeOperator(LinkedList arguments) {
        // Overlaps is tried first and its TRUE value is returned as is, so meets is evaluated only
        // for intervals that do not overlap. Both operators receive the same argument list.
        ValueBuffer result = overlapsOperator.executeOperator(arguments);
        if (DbmsBooleanImplementation.getJavaBoolean(result)) {
            return result;
        }
        // When the intervals neither overlap nor meet, the FALSE returned here is the meets
        // operator's own result.
        return meetsOperator.executeOperator(arguments);
    }

    /**
     * @return <code>{</code> <i>intervalTypeName</i> <code>,</code> <i>intervalTypeName</i> <code>}</code>
     */
    @Override
    public String[] getArgumentTypeNames() {
        return argumentTypeNames;
    }

    /**
     * @return {@link #booleanTypeDeclaration}
     */
    @Override
    public TypeDeclaration getReturnTypeDeclaration() {
        return booleanTypeDeclaration;
    }

    /**
     * @return The return type name of the meets operator supplied to the constructor.
     */
    @Override
    public String getReturnTypeName() {
        return meetsOperator.getReturnTypeName();
    }

    /**
     * @return <code>"MERGES_<var>&lt;typename0</var>&gt;_<var>&lt;typename1</var>&gt;</code>
     */
    @Override
    public String getSignature() {
        return "MERGES_" + argumentTypeNames[0] + '_' + argumentTypeNames[1];
    }

    /**
     * @return true
     */
    @Override
    public boolean isDeterministic() {
        return true;
    }

    @Override
    public final void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
        // Only one type name is stored because both arguments always share the interval type.
        String typeName = MyDataInputStream.getSmallUTFString(oi);
        argumentTypeNames = new String[] {typeName, typeName};
        // The read order must mirror writeExternal: meets first, then overlaps. This differs from
        // the constructor's parameter order.
        meetsOperator = (IntervalMeetsOperatorImplementation) oi.readObject();
        overlapsOperator = (IntervalOverlapsOperatorImplementation) oi.readObject();
    }

    @Override
    public final void writeExternal(ObjectOutput oo) throws IOException {
        // The stream layout is the type name, the meets operator, then the overlaps operator.
        MyDataOutputStream.writeSmallUTF(argumentTypeNames[0], oo);
        oo.writeObject(meetsOperator);
        oo.writeObject(overlapsOperator);
    }
}

/*
 * Subtracts one interval from another for a single interval type, returning the part of the first
 * that the second does not cover. executeOperator reads both bounds of each argument through the
 * interval type. It then asks the held overlaps, within and split-by operators in turn to settle
 * the simple cases, before cutting off a leading or trailing part. Those operators and the
 * interval type are set by the constructor or by readExternal, and executeOperator needs all of
 * them. writeExternal and readExternal use one fixed field order, so each reads exactly what the
 * other writes.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Operator implementation for the temporal subtraction operator <code>a - b</code>.
 */
public final class IntervalMinusOperatorImplementation implements IntervalOperatorImplementation{

    /**
     * Both entries hold the same interval type name, and the return type name and the signature
     * are taken from it as well.
     */
    private String[] argumentTypeNames;
    private IntervalTypeImplementation intervalType;
    private IntervalOverlapsOperatorImplementation overlapsOperator;
    private IntervalSplitByOperatorImplementation splitByOperator;
    private IntervalWithinOperatorImplementation withinOperator;

    public IntervalMinusOperatorImplementation(IntervalTypeImplementation intervalType, IntervalOverlapsOperatorImplementation overlaps, IntervalWithinOperatorImplementation within, IntervalSplitByOperatorImplementation splitBy) {
        this.intervalType = intervalType;
        splitByOperator = splitBy;
        overlapsOperator = overlaps;
        withinOperator = within;
        String name = intervalType.getTypeName();
        argumentTypeNames = new String[] {name, name};
    }

    /**
     * Calculates <code>this - other</code>.
     *
     * @param arguments (<code>this</code>, <code>other</code>)
     * @return a {@link be.LORVAFEN.typeimplementations.ValueBuffer} that contains the result.
     * In case that it is not possible to represent the result as a single interval, we throw an {@link be.LORVAFEN.typeimplementations.IntervalSplitException}.
     */
    @Override
    public ValueBuffer executeOperator(LinkedList arguments) {
        // The first argument is the interval being reduced and the last is the one removed; any
        // arguments between them are ignored.
        ValueBuffer a = (ValueBuffer) arguments.getFirst();
        ValueBuffer b = (ValueBuffer) arguments.getLast();
        // The leading short of each value encodes which sides are bounded, and the static helpers
        // of IntervalTypeImplementation below test it.
        short aBoundsType = a.getByteBuffer().getShort();
        short bBoundsType = b.getByteBuffer().getShort();

        // Bounds stay null when the corresponding side of the interval is infinite.
        ValueBuffer alb = null; // a.getBegin
        try {
            alb = intervalType.getComponentValue("BEGIN", a);
        } catch (InfiniteIntervalsHaveNoBoundsException e) {}

        ValueBuffer aub = null;
        try {
            aub = intervalType.getComponentValue("END", a);
        } catch (InfiniteIntervalsHaveNoBoundsException e) {}

        ValueBuffer blb = null;
        try {
            blb = intervalType.getComponentValue("BEGIN", b);
        } catch (InfiniteIntervalsHaveNoBoundsException e) {}

        ValueBuffer bub = null;
        try {
            bub = intervalType.getComponentValue("END", b);
        } catch (InfiniteIntervalsHaveNoBoundsException e) {}

        // Disjoint intervals leave a unchanged, so a itself is returned as the result.
        if (!DbmsBooleanImplementation.getJavaBoolean(overlapsOperator.executeOperator(arguments))) {
            return a;
        }
        else if (DbmsBooleanImplementation.getJavaBoolean(withinOperator.executeOperator(arguments))) {
            // When b covers all of a the result is empty, anchored at a's begin, or at a's end
            // when a has no begin.
            return intervalType.getEmptyIntervalValue(alb != null ? alb : aub);
        }
        else if (DbmsBooleanImplementation.getJavaBoolean(splitByOperator.executeOperator(arguments))) {
            // Removing b from the middle of a would leave two pieces, which a single interval
            // value cannot hold.
            throw new IntervalSplitException(Messages.getString("IntervalMinusOperatorImplementation.Split")); //$NON-NLS-1$
        }

        // From here b cuts off only one side of a, and if b has a begin inside a, the part of a
        // before b remains.
        if (IntervalTypeImplementation.isLowerBounded(bBoundsType)) { // b is lower bounded
            if (IntervalTypeImplementation.isLowerInfinite(aBoundsType)) { // a lower infinite
                    return intervalType.getNegativeInfiniteIntervalValue(blb);
            }
            else { // a lower bounded
                // Check if b begins after a
                LinkedList l = new LinkedList();
                l.addLast(blb);
                l.addLast(alb);
                // The ordering operator returns true here when blb lies after alb; for a = [1,10)
                // and b = [5,12), 5 lies after 1, so the result is [1,5).
                if (DbmsBooleanImplementation.getJavaBoolean(intervalType.getBaseTypeOrderingOperatorImplementation().executeOperator(l))) { // b begins after a
                return intervalType.getFullyBoundedIntervalValue(alb, blb);
                }
            }
        }
        // Otherwise b covers the start of a, so the part of a after b's end remains; for a =
        // [1,10) and b = [0,4) this gives [4,10).
        if (IntervalTypeImplementation.isUpperInfinite(aBoundsType)) { // a upper infinite
            return intervalType.getPositiveInfiniteIntervalValue(bub);
        }
        return intervalType.getFullyBoundedIntervalValue(bub, aub);
    }

    /**
     * @return <code>{</code> <i>this.getTypeName</i> <code>,</code> <i>this.getTypeName</i> <code>}</code>.
     */
    @Override
    public String[] getArgumentTypeNames() {
        return argumentTypeNames;
    }

    /**
     * @return The name of the interval type supplied to the constructor.
     */
    @Override
    public String getReturnTypeName() {
        return argumentTypeNames[0];
    }

    /**
     * @return <code>"IMINUS_<var>&lt;type&gt;</var>_<var>&lt;type&gt;</var>"</code>
     */
    @Override
    public String getSignature() {
        return "IMINUS_" + argumentTypeNames[0] + '_' + argumentTypeNames[1];
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }

    @Override
    public void readExternal(ObjectInput oi) throws IOException {
        // The name is stored once and used for both argument types, as in the constructor.
        String name = MyDataInputStream.getSmallUTFString(oi);
        argumentTypeNames = new String[]{name, name};
        try {
            // The objects are read in the order writeExternal writes them (interval type,
            // overlaps, split-by, within); changing one order without the other mismatches the
            // fields.
            intervalType = (IntervalTypeImplementation) oi.readObject();
            overlapsOperator = (IntervalOverlapsOperatorImplementation) oi.readObject();
            splitByOperator = (IntervalSplitByOperatorImplementation) oi.readObject();
            withinOperator = (IntervalWithinOperatorImplementation) oi.readObject();
        } catch (ClassNotFoundException e) {
            // A missing class is reported as an IOException, the only checked exception this
            // method declares.
            throw new IOException(e);
        }
    }

    @Override
    public void writeExternal(ObjectOutput oo) throws IOException {
        MyDataOutputStream.writeSmallUTF(argumentTypeNames[0], oo);
        oo.writeObject(intervalType);
        oo.writeObject(overlapsOperator);
        oo.writeObject(splitByOperator);
        oo.writeObject(withinOperator);
    }

    @Override
    public TypeDeclaration getReturnTypeDeclaration() {
        // The declaration is looked up from the type name on every call rather than kept in a
        // field.
        return TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(argumentTypeNames[0]));
    }
}

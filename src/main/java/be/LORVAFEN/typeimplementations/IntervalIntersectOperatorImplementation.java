package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyTreeMap;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * The implementation for the IINTERSECT_I operator.
 *
 */
@SuppressWarnings("serial")
public final class IntervalIntersectOperatorImplementation implements AggregationOperatorImplementation, IntervalOperatorImplementation {

    /**
     * Both entries always name the same interval type. Only the first is serialized, and
     * readExternal duplicates it.
     */
    private String[] argumentTypeNames;
    /**
     * Null when the base type is not ordinal; getIdentityElement then throws instead of returning
     * it.
     */
    private ValueBuffer identityElement;
    private IntervalTypeImplementation intervalType;
    private OperatorImplementation_V0104 overlapsOperator;

    /**
     * Create a new IINTERSECT_I operator implementation using (a stub of) the IntervalType implementation which defines the values to be generated and using the OVERLAPS_I operator
     * implementation as argument.
     *
     * @param intervalTypeImplementationStub the (stub of the) IntervalTypeImplementation instance
     * @param overlapsOperatorImplementationStub the OVERLAPS_I operator implementation for the same interval type
     */
    public IntervalIntersectOperatorImplementation(IntervalTypeImplementation intervalTypeImplementationStub, IntervalOverlapsOperatorImplementation overlapsOperatorImplementationStub) {
        intervalType = intervalTypeImplementationStub;
        overlapsOperator = overlapsOperatorImplementationStub;
        String intervalTypeName = intervalTypeImplementationStub.getTypeName();
        argumentTypeNames = new String[]{intervalTypeName, intervalTypeName};
        // Must run after intervalType is assigned, because the identity element is built through
        // it.
        initIdentityElement();
    }

    /*
     * We are recycling the OVERLAPS_I implementation to check if the intervals overlap.
     */
    @Override
    public ValueBuffer executeOperator(LinkedList argumentValues) {
        // Exactly two intervals are intersected. Any other count is rejected before any value is
        // decoded.
        if (argumentValues.size() != 2) {
            throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("IntervalIntersectOperatorImplementation.TwoArguments"),
                    new String[]{Integer.toString(argumentValues.size())})); //$NON-NLS-1$
        }
        ValueBuffer leftValue = (ValueBuffer) argumentValues.getFirst();
        ValueBuffer rightValue = (ValueBuffer) argumentValues.getLast();
        //Get the leading short of each argument, which encodes its boundedness
        short counterValueLeftValue = leftValue.getByteBuffer().getShort();
        short counterValueRightValue = rightValue.getByteBuffer().getShort();

        /*First get the BEGIN and END component values of the arguments -  if present*/
        //1. from left argument
        ValueBuffer beginLeftValue = null;
        // A bound the interval lacks leaves its variable null. The counter flags read above decide
        // later which of these four values may be used.
        try {
            beginLeftValue = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN, leftValue);
        } catch (InfiniteIntervalsHaveNoBoundsException e) {
            //Irrelevant. condition checks will avoid referencing it.
        }
        ValueBuffer endLeftValue = null;
        try {
            endLeftValue = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.END, leftValue);
        } catch (InfiniteIntervalsHaveNoBoundsException e) {
            //Irrelevant. condition checks will avoid referencing it.
        }
        //2. from right argument
        ValueBuffer beginRightValue = null;
        try {
            beginRightValue = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN, rightValue);
        } catch (InfiniteIntervalsHaveNoBoundsException e) {
            //Irrelevant. condition checks will avoid referencing it.
        }
        ValueBuffer endRightValue = null;
        try {
            endRightValue = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.END, rightValue);
        } catch (InfiniteIntervalsHaveNoBoundsException e) {
            //Irrelevant. condition checks will avoid referencing it.
        }

        /* First check overlapping, if not return empty Interval*/
        ValueBuffer overlaps = overlapsOperator.executeOperator(argumentValues);
        // Arguments that do not overlap give an empty interval. It is built from the first bound
        // present, in the order left BEGIN, left END, right BEGIN, right END, since
        // getEmptyIntervalValue takes a base-type value.
        if (!(DbmsBooleanImplementation.getJavaBoolean(overlaps))) {//no overlap
            if (beginLeftValue != null) {
                return intervalType.getEmptyIntervalValue(beginLeftValue);
            } else if (endLeftValue != null) {
                return intervalType.getEmptyIntervalValue(endLeftValue);
            } else if (beginRightValue != null) {
                return intervalType.getEmptyIntervalValue(beginRightValue);
            } else { //we have an EndRightValue as third option
               return intervalType.getEmptyIntervalValue(endRightValue);
            }
        } else { //overlap - actually intersect.

            /* Next, Find out the intersection area, if any.
             * Distinguish between upper and lower bounds.
             */

            //Get the values from the counters
            boolean isLeftLowerInf = IntervalTypeImplementation.isLowerInfinite(counterValueLeftValue);
            boolean isRightLowerInf = IntervalTypeImplementation.isLowerInfinite(counterValueRightValue);
            // The result lacks a lower bound only when neither argument has one. Otherwise, if
            // just one side is bounded, its BEGIN is used as is.
            boolean isLowerInfinite = isLeftLowerInf && isRightLowerInf;
            ValueBuffer lowerBound = null;
            if (!isLowerInfinite) { //At least one of them is lower bounded
                if (isLeftLowerInf) {
                    lowerBound = beginRightValue;
                } else if (isRightLowerInf) {
                    lowerBound = beginLeftValue;
                } else {//both are bounded, so isLowerInfinite is false anyway.
                    // With both lower bounds present, the later BEGIN wins: a true result means
                    // left is ordered after right, so left's BEGIN is kept. E.g. [3,10] and [5,12]
                    // give lower bound 5.
                    LinkedList lBList = new LinkedList();
                    lBList.addLast(beginLeftValue);
                    lBList.addLast(beginRightValue);
                    ValueBuffer gt = intervalType.getBaseTypeOrderingOperatorImplementation().executeOperator(lBList);
                    if (DbmsBooleanImplementation.getJavaBoolean(gt)) {
                        lowerBound = beginLeftValue;
                    } else { //gt false
                        lowerBound = beginRightValue;
                    }
                }

            }

            /* Same for the upper bounds
             * 
             */
            boolean isRightUpperInf = IntervalTypeImplementation.isUpperInfinite(counterValueRightValue);
            boolean isLeftUpperInf = IntervalTypeImplementation.isUpperInfinite(counterValueLeftValue);
            boolean isUpperInf = isLeftUpperInf && isRightUpperInf;
            ValueBuffer upperBound = null;
            if (!isUpperInf) {
                if (isLeftUpperInf) {
                    //the other is upper bounded
                    upperBound = endRightValue;
                } else if (isRightUpperInf) {
                    upperBound = endLeftValue;
                } else { //both are bounded
                    // Arguments are passed right then left, so true means right's END comes after
                    // left's and the earlier END, left's, is kept. E.g. [3,10] and [5,12] give
                    // upper bound 10, so the result is [5,10].
                    LinkedList ubList = new LinkedList();
                    ubList.addLast(endRightValue);
                    ubList.addLast(endLeftValue);
                    ValueBuffer gtUb = intervalType.getBaseTypeOrderingOperatorImplementation().executeOperator(ubList);
                    if (DbmsBooleanImplementation.getJavaBoolean(gtUb)) {//right end ordered after left end
                        upperBound = endLeftValue;
                    } else {
                        upperBound = endRightValue;
                    }

                }

            }
            // lowerBound is only assigned when isLowerInfinite is false, and upperBound only when
            // isUpperInf is false, so each branch uses only the bounds it was given.
            if (isUpperInf && isLowerInfinite) { //both bounds infinite: wholly infinite interval
                return IntervalTypeImplementation.getWhollyInfiniteIntervalValue();
            } else if (isUpperInf) { //positive infinity
                return intervalType.getPositiveInfiniteIntervalValue(lowerBound);
            } else if (isLowerInfinite) { //negative infinity
                return intervalType.getNegativeInfiniteIntervalValue(upperBound);
            } else { //both are bounded
                return intervalType.getFullyBoundedIntervalValue(lowerBound, upperBound);
            }
        }
    }

    @Override
    public String[] getArgumentTypeNames() {
        return argumentTypeNames;
    }

    /**
     * Not every interval type has an identity; callers must handle the exception for non-ordinal
     * base types.
     */
    @Override
    public ValueBuffer getIdentityElement() throws NoIdentityElementException {
        if (identityElement == null) { // $codepro.audit.disable
            throw new NoIdentityElementException(MyMessageFormat.format(Messages.getString("IntervalIntersectOperatorImplementation.NoIdentityElement"), //$NON-NLS-1$
                    new String[]{getReturnTypeName(), "IINTERSECT"}));
        } else {
            return identityElement;
        }
    }

    @Override
    public TypeDeclaration getReturnTypeDeclaration() {
        return TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(argumentTypeNames[0])); // $codepro.audit.disable literalAsArgToReplaceAccessor
    }

    @Override
    public String getReturnTypeName() {
        return argumentTypeNames[0];
    }

    @Override
    public String getSignature() {
        // For an interval type named T this yields IINTERSECT_T_T.
        return "IINTERSECT" + '_' + argumentTypeNames[0] + '_' + argumentTypeNames[1];
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }

    /**
     * Reads in the order writeExternal writes: type name, interval type, then OVERLAPS_I operator.
     * The identity element is not stored, so it is rebuilt at the end.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException {
        //  argument type names
        String intervalType = MyDataInputStream.getSmallUTFString(input);
        argumentTypeNames = new String[]{intervalType, intervalType}; // $codepro.audit.disable literalAsArgToReplaceAccessor
        try {
            this.intervalType = (IntervalTypeImplementation) input.readObject();
            this.overlapsOperator = (OperatorImplementation_V0104) input.readObject();
        } catch (ClassNotFoundException e) {
            // This override declares only IOException, so a missing class is reported wrapped in
            // one.
            throw new IOException(e);
        }
        initIdentityElement();
    }

    /**
     * The identity is an interval whose only supplied component is BEGIN, set to the base type's
     * first ordinal value from a zero-argument call.
     */
    private void initIdentityElement() {
        try {
            identityElement = intervalType.valueFromComponentValues(MyTreeMap.createMap(
                    new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.BEGIN, intervalType.getBaseTypeImplementation().getOrdinalOperatorImplementations().getFirstOperatorOperatorImplementation()
                            .executeOperator(new LinkedList()))));
        } catch (TypeIsNotOrdinalException e) {
            //Apparently does not have an identity element
            identityElement = null;
        }
    }
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // $codepro.audit.disable missingSerialVersionUID, emptyCatchClause
        //  argument type names
        MyDataOutputStream.writeSmallUTF(argumentTypeNames[0], output);
        output.writeObject(intervalType);
        output.writeObject(overlapsOperator);
    }

    
}

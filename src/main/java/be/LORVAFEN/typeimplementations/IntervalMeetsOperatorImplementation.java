package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * The implementation for the MEETS_I operator
 */
@SuppressWarnings("serial")
public final class IntervalMeetsOperatorImplementation implements IntervalOperatorImplementation {

    /**
     * The BOOLEAN return type declaration.
     */
    private final static TypeDeclaration booleanTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

    /**
     * The names of the arguments
     */
    private String[] argumentTypeNames;

    /**
     * The IntervalTypeImplementation used to get component values.
     */
    private IntervalTypeImplementation intervalType;

    /**
     * Create a new MEETS_I operator implementations using (a stub of) the IntervalTypeImplementation which defines the domain of the arguments.
     * 
     * @param intervalTypeImplementationStub the (stub of the) IntervalTypeImplementation instance
     */
    public IntervalMeetsOperatorImplementation(IntervalTypeImplementation intervalTypeImplementationStub) {
        intervalType = intervalTypeImplementationStub;
        String intervalTypeName = intervalTypeImplementationStub.getTypeName();
        // Both arguments share one interval type, so only one name is serialized.
        argumentTypeNames = new String[]{intervalTypeName, intervalTypeName};

    }

    @Override
    public ValueBuffer executeOperator(final LinkedList argumentValues) {
        // With a one-element list, getFirst and getLast return the same value; the size is not
        // checked.
        ValueBuffer leftValue = (ValueBuffer) argumentValues.getFirst();
        ValueBuffer rightValue = (ValueBuffer) argumentValues.getLast();
        //Get the value from the counter components
        short leftCounterValue = leftValue.getByteBuffer().getShort();
        short rightCounterValue = rightValue.getByteBuffer().getShort();
        /* First get the BEGIN and END component values of the arguments.*/
        //1. from left argument
        ValueBuffer beginLeftValue = null; //$codepro.audit.disable reassignmentOfLocalVariable
        // Absent bounds stay null. Every later equals call is guarded by a boundedness test on the
        // same side.
        try {
            beginLeftValue = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN, leftValue);
        } catch (InfiniteIntervalsHaveNoBoundsException e) {
            //Irrelevant. condition checks will avoid referencing it.
        }
        ValueBuffer endLeftValue = null; //$codepro.audit.disable reassignmentOfLocalVariable
        try {
            endLeftValue = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.END, leftValue);
        } catch (InfiniteIntervalsHaveNoBoundsException e) {
            //Irrelevant. condition checks will avoid referencing it.
        }
        //2. from right argument
        ValueBuffer beginRightValue = null; //$codepro.audit.disable reassignmentOfLocalVariable
        try {
            beginRightValue = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN, rightValue);
        } catch (InfiniteIntervalsHaveNoBoundsException e) {
            //Irrelevant. condition checks will avoid referencing it.
        }
        ValueBuffer endRightValue = null; //$codepro.audit.disable reassignmentOfLocalVariable
        try {
            endRightValue = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.END, rightValue);
        } catch (InfiniteIntervalsHaveNoBoundsException e) {
            //Irrelevant. condition checks will avoid referencing it.
        }

        /*
         * Idea:
         * If either argument is fully-bounded with equal begin and end (the empty interval), or one argument's end equals the other argument's begin, return true.
         */

        boolean isLeftFullyBounded = IntervalTypeImplementation.isFullyBounded(leftCounterValue);
        boolean isRightFullyBounded = IntervalTypeImplementation.isFullyBounded(rightCounterValue);
        // && binds tighter than ||, so each equals call runs only after its own fully-bounded
        // check passes. An empty argument (BEGIN equals END) makes the result true whatever the
        // other argument is.
        if (isLeftFullyBounded && beginLeftValue.equals(endLeftValue) || isRightFullyBounded && beginRightValue.equals(endRightValue)) {//At least one is empty
            return DbmsBooleanImplementation.trueValue;
        } else if (IntervalTypeImplementation.isUpperBounded(rightCounterValue) && IntervalTypeImplementation.isLowerBounded(leftCounterValue) && endRightValue.equals(beginLeftValue)) {
            return DbmsBooleanImplementation.trueValue;
        } else if (IntervalTypeImplementation.isUpperBounded(leftCounterValue) && IntervalTypeImplementation.isLowerBounded(rightCounterValue) && endLeftValue.equals(beginRightValue)) {
            return DbmsBooleanImplementation.trueValue;
        } else { //All other cases
            return DbmsBooleanImplementation.falseValue;
        }
    }

    @Override
    public String[] getArgumentTypeNames() {
        return argumentTypeNames;
    }

    @Override
    public TypeDeclaration getReturnTypeDeclaration() {
        return IntervalMeetsOperatorImplementation.booleanTypeDeclaration;
    }

    @Override
    public String getReturnTypeName() {
        return "BOOLEAN";
    }

    @Override
    public String getSignature() {
        return "MEETS" + '_' + argumentTypeNames[0] + '_' + argumentTypeNames[1];
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }

    /**
     * Reads in writeExternal's order: type name, then interval type.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException {
        // argument type names
        String intervalType = MyDataInputStream.getSmallUTFString(input);
        argumentTypeNames = new String[]{intervalType, intervalType}; // $codepro.audit.disable literalAsArgToReplaceAccessor
        // arguments
        try {
            this.intervalType = (IntervalTypeImplementation) input.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // $codepro.audit.disable missingSerialVersionUID
        // argument type names
        MyDataOutputStream.writeSmallUTF(argumentTypeNames[0], output);
        // arguments
        output.writeObject(intervalType);
    }

    

}

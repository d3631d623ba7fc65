package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * The implementation for the ISEMPTYINTERVAL_I operator (interval test operator).
 * 
 */
@SuppressWarnings("serial")
public final class IntervalIsEmptyOperatorImplementation implements IntervalOperatorImplementation {

    /**
     * The ISEMPTYINTERVAL_I return type is BOOLEAN.
     */
    private final static TypeDeclaration booleanTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

    /**
     * Holds the single argument's interval type name.
     */
    private String[] argumentTypeNames;
    private IntervalTypeImplementation intervalType;

    /**
     * Create a new ISEMPTYINTERVAL_I operator implementations using (a stub of) the IntervalTypeImplementation which defines the domain of the argument.
     * 
     * @param intervalTypeImplementationStub the (stub of the) IntervalTypeImplementation instance
     */
    public IntervalIsEmptyOperatorImplementation(IntervalTypeImplementation intervalTypeImplementationStub) {
        intervalType = intervalTypeImplementationStub;
        argumentTypeNames = new String[]{intervalTypeImplementationStub.getTypeName()};
    }

    @Override
    public ValueBuffer executeOperator(final LinkedList argumentValues) {
        // Only the first list element is read; the list size is not checked.
        ValueBuffer argumentValue = (ValueBuffer) argumentValues.getFirst();
        //get value from counter
        short counterValue = argumentValue.getByteBuffer().getShort();

        /* First get the BEGIN and END component values of the argument.*/
        ValueBuffer beginValue = null; //$codepro.audit.disable reassignmentOfLocalVariable
        // Missing bounds leave these null. The boundedness check below runs first, so a null is
        // never dereferenced.
        try {
            beginValue = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.BEGIN, argumentValue);
        } catch (InfiniteIntervalsHaveNoBoundsException e) {
            //Irrelevant, as we will knock off anyway if arg not fully-bounded.
        }
        ValueBuffer endValue = null; //$codepro.audit.disable reassignmentOfLocalVariable
        try {
            endValue = intervalType.getComponentValue(POSSREPCOMPONENTNAMES.END, argumentValue);
        } catch (InfiniteIntervalsHaveNoBoundsException e) {
            //Irrelevant, as we will knock off anyway if arg not fully-bounded.
        }

        // An interval lacking either bound is never empty. A fully bounded one is empty exactly
        // when BEGIN equals END: BEGIN 4 and END 4 give true, BEGIN 4 and END 5 give false.
        if (!IntervalTypeImplementation.isFullyBounded(counterValue)) {
            return DbmsBooleanImplementation.falseValue;
        } else if (beginValue.equals(endValue)) {
            return DbmsBooleanImplementation.trueValue;
        } else {
            return DbmsBooleanImplementation.falseValue;
        }
    }

    @Override
    public String[] getArgumentTypeNames() {
        return argumentTypeNames;
    }

    @Override
    public TypeDeclaration getReturnTypeDeclaration() {
        return IntervalIsEmptyOperatorImplementation.booleanTypeDeclaration;
    }

    @Override
    public String getReturnTypeName() {
        return "BOOLEAN";
    }

    @Override
    public String getSignature() {
        return "ISEMPTYINTERVAL" + '_' + argumentTypeNames[0];
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }

    /**
     * Must read in the same order as writeExternal: type name, then the interval type.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException {
        // argument type names
        argumentTypeNames = new String[]{MyDataInputStream.getSmallUTFString(input)};
        // arguments
        try {
            intervalType = (IntervalTypeImplementation) input.readObject();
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

package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * The implementation for the ISINFINITEINTERVAL_I operator (interval test operator).
 * 
 */
@SuppressWarnings("serial")
@Deprecated
public final class IntervalIsInfiniteOperatorImplementation implements IntervalOperatorImplementation {
    /**
     * The ISINFINITEINTERVAL_I return type is BOOLEAN.
     */
    private final static TypeDeclaration booleanTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

    /**
     * Only the type name is kept and serialized. Evaluation reads just the counter, so no
     * IntervalTypeImplementation is needed.
     */
    private String[] argumentTypeNames;

    /**
     * Create a new ISINFINITEINTERVAL_I operator implementation for the named interval type which defines the domain of the argument.
     * @param intervalTypeName the name of the IntervalTypeImplementation instance
     */
    public IntervalIsInfiniteOperatorImplementation(String intervalTypeName) {
        argumentTypeNames = new String[]{intervalTypeName};
    }

    @Override
    public ValueBuffer executeOperator(LinkedList argumentValues) {
        // Only the first list element and its leading short are inspected; component values are
        // never decoded.
        ValueBuffer argumentValue = (ValueBuffer) argumentValues.getFirst();
        //get value from counter
        short counterValue = argumentValue.getByteBuffer().getShort();
        
        // Infinite here means lacking an upper bound. An interval with no lower bound but an upper
        // one yields false.
        if (IntervalTypeImplementation.isUpperInfinite(counterValue)) {//As soon as we have no upper bound we have an infinite interval.
            return DbmsBooleanImplementation.trueValue;
        }else {
            return DbmsBooleanImplementation.falseValue;
        }
    }

    @Override
    public String[] getArgumentTypeNames() {
        return argumentTypeNames;
    }

    @Override
    public TypeDeclaration getReturnTypeDeclaration() {
        return IntervalIsInfiniteOperatorImplementation.booleanTypeDeclaration;
    }

    @Override
    public String getReturnTypeName() {
        return "BOOLEAN";
    }

    @Override
    public String getSignature() {
        return "ISINFINITEINTERVAL" + '_' + argumentTypeNames[0];
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }

    /**
     * The stream holds only the type name, matching writeExternal.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException {
        // argument type names
        argumentTypeNames = new String[]{MyDataInputStream.getSmallUTFString(input)};
    }

    @Override
    public void writeExternal(ObjectOutput output) {
        // $codepro.audit.disable missingSerialVersionUID
        // argument type names
        MyDataOutputStream.writeSmallUTF(argumentTypeNames[0], output);

    }

}

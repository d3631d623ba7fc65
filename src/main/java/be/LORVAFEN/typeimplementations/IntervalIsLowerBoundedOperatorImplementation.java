package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * The implementation for the ISLOWERBOUNDED_I operator (interval test operator).
 */
@SuppressWarnings("serial")
public final class IntervalIsLowerBoundedOperatorImplementation implements IntervalOperatorImplementation {

    /**
     * The ISLOWERBOUNDED_I return type is BOOLEAN.
     */
    private final static TypeDeclaration booleanTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

    /**
     * Only the type name is kept and serialized. The counter alone decides the result, so no
     * IntervalTypeImplementation is needed.
     */
    private String[] argumentTypeNames;

    /**
     * Create a new ISLOWERBOUNDED_I operator implementation for the named interval type which defines the domain of the argument.
     * @param intervalTypeName the name of the IntervalTypeImplementation instance
     */
    public IntervalIsLowerBoundedOperatorImplementation(String intervalTypeName) {
        argumentTypeNames = new String[]{intervalTypeName};
    }

    @Override
    public ValueBuffer executeOperator(LinkedList argumentValues) {
        // Only the first list element and its leading short are inspected; component values are
        // never decoded.
        ValueBuffer argumentValue = (ValueBuffer) argumentValues.getFirst();
        //get value from counter
        short counterValue = argumentValue.getByteBuffer().getShort();
        
        // The result depends solely on the counter's lower-bound flag. An interval bounded only
        // above gives false.
        if (IntervalTypeImplementation.isLowerBounded(counterValue)) {
            return DbmsBooleanImplementation.trueValue;
        }else{
            return DbmsBooleanImplementation.falseValue;
        }
    }

    @Override
    public String[] getArgumentTypeNames() {
        return argumentTypeNames;
    }

    @Override
    public TypeDeclaration getReturnTypeDeclaration() {
        return IntervalIsLowerBoundedOperatorImplementation.booleanTypeDeclaration;
    }

    @Override
    public String getReturnTypeName() {
        return "BOOLEAN";
    }

    @Override
    public String getSignature() {
        return "ISLOWERBOUNDED" + '_' + argumentTypeNames[0];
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

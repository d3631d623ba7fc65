/*
 * Operator implementation mapping one BITS argument to an INT equal to the limit of that
 * argument's byte buffer. It holds no instance state, so its externalization methods read and
 * write nothing, and it declares itself deterministic.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * A node whose operator takes a BITS value as an argument and returns its length as an INT value.
 */
public final class LENGTH_BITS
        implements OperatorImplementation_V0105 {

    private static final String[] argumentTypeNames = new String[] { "BITS" };
    private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.INT;

    @Override
    public ValueBuffer executeOperator(LinkedList argumentBuffers) {
        // Only the first list element is read. The buffer's limit is used rather than its
        // remaining count, so a buffer of limit 4 yields 4 regardless of its current position.
        ByteBuffer byteBuffer = ((ValueBuffer) argumentBuffers.getFirst()).getByteBuffer();
        return DbmsIntImplementation.getValueBuffer(byteBuffer.limit());
    }

    @Override
    public String[] getArgumentTypeNames() {
        return LENGTH_BITS.argumentTypeNames;
    }

    @Override
    public TypeDeclaration getReturnTypeDeclaration() {
        return LENGTH_BITS.returnTypeDeclaration;
    }

    @Override
    public String getReturnTypeName() {
        return "INT";
    }

    @Override
    public String getSignature() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }

    @Override
    public void readExternal(ObjectInput input) {
    }

    @Override
    public void writeExternal(ObjectOutput output) {
    }

}

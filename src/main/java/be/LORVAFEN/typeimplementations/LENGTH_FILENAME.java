/*
 * Operator implementation mapping one FILENAME argument to an INT equal to its byte buffer's
 * limit, that is, the number of bytes the value occupies. No instance state exists, so the
 * externalization methods are empty and the result is reported deterministic.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * A node whose operator yields the number of bytes of a given FILENAME
 * argument.
 */
public final class LENGTH_FILENAME
        implements OperatorImplementation_V0105 {

    private static final String[] argumentTypeNames = new String[] { "FILENAME" };

    private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.INT;

    @Override
    public ValueBuffer executeOperator(LinkedList argumentBuffers) {
        // Only the first argument is used; limit() ignores the position, so a 12-byte buffer
        // yields 12 even after it has been read.
        ByteBuffer byteBuffer = ((ValueBuffer) argumentBuffers.getFirst())
                .getByteBuffer();
        return DbmsIntImplementation.getValueBuffer(byteBuffer.limit());
    }

    @Override
    public String[] getArgumentTypeNames() {
        return LENGTH_FILENAME.argumentTypeNames;
    }

    @Override
    public TypeDeclaration getReturnTypeDeclaration() {
        return LENGTH_FILENAME.returnTypeDeclaration;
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

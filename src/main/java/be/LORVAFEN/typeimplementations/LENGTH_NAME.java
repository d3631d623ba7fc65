/*
 * Operator implementation mapping one NAME argument to an INT equal to the limit of its byte
 * buffer. With no instance state, externalization is a no-op and the operator is reported
 * deterministic.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * A node whose operator takes a NAME value as argument and returns its length
 * as an INT value.
 */
public final class LENGTH_NAME
  implements OperatorImplementation_V0105 {
  
  private static final String[] argumentTypeNames = new String[] { "NAME" };

  private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.INT;

  @Override
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    // Counts bytes, not characters: the limit is returned unchanged, so a 6-byte buffer yields 6
    // and an empty buffer yields 0.
    ByteBuffer byteBuffer = ((ValueBuffer) argumentBuffers.getFirst()).getByteBuffer();
    return DbmsIntImplementation.getValueBuffer(byteBuffer.limit());
  }

  @Override
  public String[] getArgumentTypeNames() {
    return argumentTypeNames;
  }

  @Override
  public TypeDeclaration getReturnTypeDeclaration() {
    return returnTypeDeclaration;
  }

  @Override
  public String getReturnTypeName() {
    return "INT";
  }

  @Override
  public String getSignature() {
    // The signature is the class's simple name, LENGTH_NAME.
    return this.getClass().getSimpleName();
  }

  @Override
  public boolean isDeterministic() {
    return true;
  }
  
  @Override
  public void readExternal(ObjectInput o) {
  }

  @Override
  public void writeExternal(ObjectOutput o) {
  }

}

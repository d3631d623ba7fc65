/*
 * Operator implementation mapping one STRING argument to an INT character count derived from the
 * byte length of its buffer. It keeps no state, so externalization does nothing and the result is
 * reported deterministic.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * A node whose operator takes a STRING value as argument and returns its length
 * as an INT value.
 */
public final class LENGTH_STRING
  implements OperatorImplementation_V0105 {
  
  private static final String[] argumentTypeNames = new String[] { "STRING" };

  private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.INT;

  @Override
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    // The limit is halved with integer division, so a 10-byte buffer yields 5; an odd limit such
    // as 7 rounds down to 3, and an empty buffer yields 0.
    ByteBuffer byteBuffer = ((ValueBuffer) argumentBuffers.getFirst()).getByteBuffer();
    // two bytes per character
    return DbmsIntImplementation.getValueBuffer(byteBuffer.limit() / 2);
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

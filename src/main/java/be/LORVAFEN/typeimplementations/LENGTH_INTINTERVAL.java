package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * A node whose operator takes an INTINTERVAL value as argument and
 * returns the difference between the end point and the start point of
 * its interval as an INT value. Intervals with an infinite bound are rejected.
 * <p/>
 * This representation of an INTINTERVAL is as follows:
 * interval = | 2-byte short flags | 4-bytes int | 4-bytes int |
 */
public final class LENGTH_INTINTERVAL
  implements OperatorImplementation_V0105 {
  
  private static final String[] argumentTypeNames = new String[] { "INTINTERVAL" };

  private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.INT;

  @Override
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    ByteBuffer byteBuffer = ((ValueBuffer) argumentBuffers.getFirst()).getByteBuffer();
    // The reads below are relative, so the position must start at zero. The caller's buffer is
    // left positioned at byte 10, the end of the layout.
    byteBuffer.rewind();
    short closedFlags = byteBuffer.getShort();
    // Infinity is checked before either point is read, so an unbounded interval never reaches the
    // subtraction.
    if ((IntervalTypeImplementation.isUpperInfinite(closedFlags)) || (IntervalTypeImplementation.isLowerInfinite(closedFlags))) {
      throw new IllegalArgumentException(Messages.getString("LENGTH_INTINTERVAL.Infinite"));
    }
    int startPoint = byteBuffer.getInt();
    int endPoint = byteBuffer.getInt();
    // The closed/open flags are not used here. For example, [3,10) and [3,10] both give 7.
    int resultValue = endPoint - startPoint;
    return DbmsIntImplementation.getValueBuffer(resultValue);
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

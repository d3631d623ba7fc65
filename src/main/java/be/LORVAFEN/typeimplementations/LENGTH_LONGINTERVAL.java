package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * A node whose operator takes an LONGINTERVAL value as argument and
 * returns the difference between the end point and the start point of
 * its interval as a LONG value. Intervals with an infinite bound are rejected.
 * <p/>
 * This representation of an LONGINTERVAL is as follows:
 * interval = | 2-byte short flags | 8-bytes long | 8-bytes long |
 */
public final class LENGTH_LONGINTERVAL
  implements OperatorImplementation_V0105 {
  
  private static final String[] argumentTypeNames = new String[] { "LONGINTERVAL" };

  private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.LONG_I);

  @Override
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    ByteBuffer byteBuffer = ((ValueBuffer) argumentBuffers.getFirst()).getByteBuffer();
    // The reads are relative and start from zero. The position ends at byte 18, after the 2-byte
    // flags and two 8-byte points.
    byteBuffer.rewind();
    short closedFlags = byteBuffer.getShort();
    // Both infinite ends are rejected before any point is read. This reuses the INTINTERVAL
    // message key.
    if ((IntervalTypeImplementation.isUpperInfinite(closedFlags)) || (IntervalTypeImplementation.isLowerInfinite(closedFlags))) {
      throw new IllegalArgumentException(Messages.getString("LENGTH_INTINTERVAL.Infinite"));
    }
    long startPoint = byteBuffer.getLong();
    long endPoint = byteBuffer.getLong();
    // Only the two points count, whatever the closed/open flags say. For example, start 5 and end
    // 20 yield 15.
    long resultValue = endPoint - startPoint;
    return DbmsLongImplementation.getValueBuffer(resultValue);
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
    return "LONG";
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

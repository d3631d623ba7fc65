/*
 * Zero-argument FLOAT operator that returns the largest finite double. The value buffer is created
 * once when the class loads and is shared by every instance, so serialization has nothing to
 * store.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * LASTFLOAT zero-ary operator.
 * The operator has no side effects.
 */
public final class LASTFLOAT implements OperatorImplementation_V0105
{
  private final static String[] argumentTypeNames = new String[0];
  private static final TypeDeclaration returnTypeDeclaration = 
      TypeDeclaration.getTypeDeclaration(null, TYPENAMES.FLOAT_I);
  /**
   * Double.MAX_VALUE is the largest finite double, about 1.8e308.
   */
  private final static ValueBuffer maxValueBuffer = DbmsFloatImplementation.getValueBuffer(Double.MAX_VALUE);

  @Override
  public ValueBuffer executeOperator(LinkedList arguments)
  {
    return maxValueBuffer;
  }

  @Override
  public String[] getArgumentTypeNames()
  {
    return argumentTypeNames;
  }

  @Override
  public TypeDeclaration getReturnTypeDeclaration()
  {
    return returnTypeDeclaration;
  }
  
  @Override
  public String getReturnTypeName()
  {
    return "FLOAT";
  }

  @Override
  public String getSignature()
  {
    return getClass().getSimpleName();
  }

  @Override
  public boolean isDeterministic()
  {
    return true;
  }

  /**
   * Nothing is read, because the returned value is a class-level constant.
   */
  @Override
  public void readExternal(ObjectInput input)
  {
  }

  @Override
  public void writeExternal(ObjectOutput output)
  {
  }
}

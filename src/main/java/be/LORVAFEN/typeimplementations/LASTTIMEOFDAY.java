/*
 * Zero-argument TIMEOFDAY operator that returns one fixed time-of-day value. That value is built
 * once from four integer components when the class loads and is shared by every instance, so
 * serialization stores nothing.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * LASTTIMEOFDAY zero-ary operator.
 * The operator has no side effects.
 */
public final class LASTTIMEOFDAY implements OperatorImplementation_V0105
{
  private final static String[] argumentTypeNames = new String[0];
  private static final TypeDeclaration returnTypeDeclaration =
      TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get("TIMEOFDAY")); //$NON-NLS-1$
  /**
   * Created at class load, so every call and every instance return this same buffer.
   */
  private static final ValueBuffer lastTimeValueBuffer = DbmsTimeofdayImplementation.getValueBuffer(23, 59, 59, 999999999);

  @Override
  public ValueBuffer executeOperator(LinkedList arguments)
  {
    return lastTimeValueBuffer;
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
    return "TIMEOFDAY";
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
   * Nothing to restore, since the result is a class-level constant.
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

/*
 * Zero-argument DATE operator that returns one fixed date value, built on the first call and then
 * reused by that instance. It has no state to serialize.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * LASTDATE zero-ary operator.
 * The operator has no side effects.
 */
public final class LASTDATE implements OperatorImplementation_V0105
{
  private final static String[] argumentTypeNames = new String[0];
  private static final TypeDeclaration returnTypeDeclaration =
      TypeDeclaration.getTypeDeclaration(null, TYPENAMES.DATE_I);
  private ValueBuffer cachedValue; 

  @Override
  public ValueBuffer executeOperator(LinkedList arguments)
  {
    // Built lazily, so the date buffer is only created once the operator has actually run.
    if (cachedValue == null)
    {
      cachedValue = DbmsDateImplementation.getValueBuffer(9999, 12, 31);
    }
    return cachedValue;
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
    return "DATE";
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
   * There is nothing to restore, since the cached value is rebuilt on the next call.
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

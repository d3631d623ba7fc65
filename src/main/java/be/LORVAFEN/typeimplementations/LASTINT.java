/*
 * Zero-argument INT operator that returns Integer.MAX_VALUE, the largest int, which is 2147483647.
 * The buffer is created on the first call and cached per instance, and serialization stores
 * nothing.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * LASTINT zero-ary operator.
 * The operator has no side effects.
 */
public final class LASTINT implements OperatorImplementation_V0105
{
  private static final String[] argumentTypeNames = new String[0];
  private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.INT;
  private ValueBuffer cachedValue;

  @Override
  public ValueBuffer executeOperator(LinkedList arguments)
  {
    // Created once per instance on first use; any later call returns the same buffer object.
    if (cachedValue == null)
    {
      cachedValue = DbmsIntImplementation.getValueBuffer(Integer.MAX_VALUE);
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
    return "INT";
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
   * Nothing to restore; the cache fills itself again on the next call.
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

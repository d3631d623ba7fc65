/*
 * Zero-argument LONG operator that returns Long.MAX_VALUE, the largest long, which is
 * 9223372036854775807. The buffer is cached per instance after the first call, and the return type
 * is found by looking up the name LONG.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * LASTLONG zero-ary operator.
 * The operator has no side effects.
 */
public final class LASTLONG implements OperatorImplementation_V0105
{
  private final static String[] argumentTypeNames = new String[0];
  /**
   * The return type declaration comes from a name lookup rather than a TYPENAMES constant.
   */
  private static final TypeDeclaration returnTypeDeclaration =
      TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get("LONG")); //$NON-NLS-1$
  private ValueBuffer cachedValue;

  @Override
  public ValueBuffer executeOperator(LinkedList arguments)
  {
    // The buffer is created lazily on the first call and reused after that.
    if (cachedValue == null)
    {
      cachedValue = DbmsLongImplementation.getValueBuffer(Long.MAX_VALUE);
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
    return "LONG";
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
   * No state is read; the cached value is recreated when it is needed.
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

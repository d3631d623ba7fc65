/*
 * Returns a slice of a STRING between a 1-based start and a 1-based exclusive end, both given as
 * INTs. Both positions are clamped into the string, and the end is kept at or after the start, so
 * substring always receives valid bounds.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class SUBSTR_STRING_INT_INT implements OperatorImplementation_V0105
{
  private static final String[] argumentTypes = {"STRING", "INT", "INT"};

  public ValueBuffer executeOperator(LinkedList arguments)
  {
    String value = DbmsStringImplementation.getJavaString((ScalarValueBuffer) arguments.get(0));

    // Same start rule as the single-position form: the position becomes 0-based and is clamped to
    // [0, length].
    int start = Math.min(value.length(), Math.max(0, DbmsIntImplementation.getJavaInt((ScalarValueBuffer) arguments.get(1)) - 1));
    // The end is a 1-based exclusive position, so ("abcdef", 2, 4) gives "bc". Clamping it to at
    // least start turns an end before the start into an empty string.
    int end = Math.min(value.length(), Math.max(start, DbmsIntImplementation.getJavaInt((ScalarValueBuffer) arguments.get(2)) - 1));

    try
    {
      return DbmsStringImplementation.getValueBuffer(value.substring(start, end));
    }
    catch (IllegalArgumentException e)
    {
      // The original exception is kept as the cause of the unchecked wrapper, so its message and
      // stack survive.
      throw new RuntimeException(e);
    }
  }

  public String getReturnTypeName()
  {
    return "STRING";
  }

  public String[] getArgumentTypeNames()
  {
    return argumentTypes;
  }

  public boolean isDeterministic()
  {
    return true;
  }

  /**
   * The signature is the simple class name, SUBSTR_STRING_INT_INT. The return type declaration
   * below is looked up from the name STRING.
   */
  public String getSignature()
  {
    return getClass().getSimpleName();
  }

  public TypeDeclaration getReturnTypeDeclaration()
  {
    return TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(getReturnTypeName()));
  }

  public void readExternal(ObjectInput in)
  {
  }

  public void writeExternal(ObjectOutput out)
  {
  }
}

/*
 * Returns the tail of a STRING from a 1-based position given as an INT. The position is clamped
 * into the string, so an out-of-range position gives the whole string or an empty one rather than
 * an error.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class SUBSTR_STRING_INT implements OperatorImplementation_V0105
{
  private static final String[] argumentTypes = {"STRING", "INT"};

  public ValueBuffer executeOperator(LinkedList arguments)
  {
    String s = DbmsStringImplementation.getJavaString((ScalarValueBuffer) arguments.get(0));

    // The 1-based start becomes a 0-based index clamped to [0, length]. For "hello", 2 gives index
    // 1 and "ello"; 0 or less gives index 0 and the whole string; 9 gives index 5 and an empty
    // string.
    int start = Math.min(s.length(), Math.max(0, DbmsIntImplementation.getJavaInt((ScalarValueBuffer) arguments.get(1)) - 1));

    try
    {
      return DbmsStringImplementation.getValueBuffer(s.substring(start));
    }
    catch (IllegalArgumentException e)
    {
      // Wrapped so that the failure shows it came from this operator.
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

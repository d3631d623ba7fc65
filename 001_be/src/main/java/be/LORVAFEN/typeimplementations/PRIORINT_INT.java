/*
 * Returns the integer one below its INT argument, failing instead of wrapping around at the bottom
 * of the int range.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.LinkedList;

public final class PRIORINT_INT implements OperatorImplementation_V0104
{
  private static final String[] argumentTypes = {"INT"};

  public ValueBuffer executeOperator(LinkedList arguments)
  {
    int temp;

    temp = DbmsIntImplementation.getJavaInt((ScalarValueBuffer) arguments.get(0));
    // Only MIN_VALUE can overflow when one is subtracted. This case reuses the addition operator's
    // overflow message.
    if (temp == Integer.MIN_VALUE)
      throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("PLUS_INT_INT.Overflow"), new String[0])); //$NON-NLS-1$
    return DbmsIntImplementation.getValueBuffer(temp - 1);
  }

  public String getReturnTypeName()
  {
    return "INT";
  }

  public String[] getArgumentTypeNames()
  {
    return argumentTypes;
  }

  public boolean isDeterministic()
  {
    return true;
  }
}

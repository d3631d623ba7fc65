/*
 * Adds two INT values with overflow detection and returns the sum as a new INT buffer. Its
 * identity element is INT 0, for use as an aggregation.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.LinkedList;

public final class PLUS_INT_INT implements AggregationOperatorImplementation
{
  private static final String argumentTypes[] = {"INT", "INT"};
  private static final ScalarValueBuffer identityValue = DbmsIntImplementation.getValueBuffer(0);

  public ValueBuffer executeOperator(LinkedList arguments)
  {
    // Casting the second operand to long makes the addition 64-bit, so the exact sum is kept even
    // when it does not fit in an int, e.g. MAX_VALUE + 1 = 2147483648.
    long result = DbmsIntImplementation.getJavaInt((ScalarValueBuffer) arguments.get(0)) + (long) DbmsIntImplementation.getJavaInt((ScalarValueBuffer) arguments.get(1));

    // A sum outside the int range is rejected with a localized overflow message instead of
    // wrapping around.
    if (result > Integer.MAX_VALUE || result < Integer.MIN_VALUE)
    {
      throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("PLUS_INT_INT.Overflow"), new String[0])); //$NON-NLS-1$
    }
    else
    {
      return DbmsIntImplementation.getValueBuffer((int) result);
    }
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

  public ScalarValueBuffer getIdentityElement()
  {
    return identityValue;
  }
}

/*
 * Zero-argument FLOAT operator that returns pi. The buffer is built once when the class loads, and
 * every call returns that same instance.
 */
package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

public final class PI implements OperatorImplementation_V0104
{
  private static final String[] argumentTypes = new String[0];
  private static final ScalarValueBuffer piValue = DbmsFloatImplementation.getValueBuffer(Math.PI);

  public ValueBuffer executeOperator(LinkedList arguments)
  {
    return piValue;
  }

  public String getReturnTypeName()
  {
    return "FLOAT";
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

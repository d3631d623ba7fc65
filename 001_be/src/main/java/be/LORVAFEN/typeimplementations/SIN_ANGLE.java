/*
 * Computes the sine of an ANGLE and returns it as a new FLOAT.
 */
package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

public final class SIN_ANGLE implements OperatorImplementation_V0104
{
  private static final String[] argumentTypes = {"ANGLE"};

  public ValueBuffer executeOperator(LinkedList arguments)
  {
    // The angle's double goes to Math.sin unchanged, which reads it in radians and returns a value
    // from -1 to 1, or NaN for infinite input.
    return DbmsFloatImplementation.getValueBuffer(Math.sin(DbmsAngleImplementation.getJavaDouble((ScalarValueBuffer) arguments.get(0))));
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

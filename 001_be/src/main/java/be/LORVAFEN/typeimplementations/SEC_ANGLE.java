/*
 * Computes the secant of an ANGLE as a FLOAT, taking the angle's double value and returning one
 * over its cosine.
 */
package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

public final class SEC_ANGLE implements OperatorImplementation_V0104
{
  private static final String[] argumentTypes = {"ANGLE"};

  public ValueBuffer executeOperator(LinkedList arguments)
  {
    // Math.cos reads the double in radians. Near odd multiples of pi/2 the cosine is close to
    // zero, so the result grows very large.
    return DbmsFloatImplementation.getValueBuffer(1 / Math.cos(DbmsAngleImplementation.getJavaDouble((ScalarValueBuffer) arguments.get(0))));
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

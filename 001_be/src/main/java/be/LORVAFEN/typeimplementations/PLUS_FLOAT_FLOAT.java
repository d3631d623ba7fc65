/*
 * Adds two FLOAT values as Java doubles and wraps the sum in a new FLOAT buffer. The shared 0.0
 * identity element lets an aggregation start its sum from it.
 */
package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

public final class PLUS_FLOAT_FLOAT implements AggregationOperatorImplementation
{
  private static final String argumentTypes[] = {"FLOAT", "FLOAT"};
  private static final ScalarValueBuffer identityValue = DbmsFloatImplementation.getValueBuffer(0.0);

  public ValueBuffer executeOperator(LinkedList arguments)
  {
    // Double addition never throws: a sum too large becomes infinity, and any NaN input gives NaN.
    return DbmsFloatImplementation.getValueBuffer(DbmsFloatImplementation.getJavaDouble((ValueBuffer) arguments.get(0)) + DbmsFloatImplementation.getJavaDouble((ValueBuffer) arguments.get(1)));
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

  public ScalarValueBuffer getIdentityElement()
  {
    return identityValue;
  }
}

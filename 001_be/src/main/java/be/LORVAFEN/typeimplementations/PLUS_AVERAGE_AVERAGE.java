/*
 * Combines two AVERAGE values into one. Each value is read as an int basis followed by a double
 * mean. The result's basis is the sum of both bases, and its mean is the basis-weighted mean. A
 * zero-basis identity element lets it serve as an aggregation.
 */
package be.LORVAFEN.typeimplementations;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public final class PLUS_AVERAGE_AVERAGE implements AggregationOperatorImplementation 
{
  private static final ValueBuffer identityValue = DbmsAverageImplementation.getAverageValueBufferWithoutException(0, 0.0);
  private static final String[] argumentTypes = new String[]{"AVERAGE", "AVERAGE"};

  public ValueBuffer executeOperator(LinkedList arguments)
  {
    ByteBuffer b = ((ScalarValueBuffer) arguments.get(0)).getByteBuffer();
    int a1 = b.getInt();
    double d1 = b.getDouble();
    b = ((ScalarValueBuffer) arguments.get(1)).getByteBuffer();
    int a2 = b.getInt();
    double d2 = b.getDouble();

    int totalBasis = a1 + a2;
    // When both bases are zero, the weights below would divide by zero, so the empty average is
    // returned directly.
    if (totalBasis == 0)
    {
      return DbmsAverageImplementation.getAverageValueBufferWithoutException(0, 0.0);
    }
    // Example: bases 2 and 6 with means 1.0 and 3.0 give basis 8 and mean 1.0*0.25 + 3.0*0.75 =
    // 2.5.
    return DbmsAverageImplementation.getAverageValueBuffer(totalBasis, d1 * (a1 / (double) totalBasis) + d2 * (a2 / (double) totalBasis));
  }

  public String getReturnTypeName()
  {
    return "AVERAGE";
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
    return (ScalarValueBuffer) identityValue;
  }
}

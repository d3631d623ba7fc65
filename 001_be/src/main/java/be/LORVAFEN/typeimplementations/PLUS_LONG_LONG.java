package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.LinkedList;

public final class PLUS_LONG_LONG implements AggregationOperatorImplementation
{
  private static final String argumentTypes[] = {"LONG", "LONG"};
  private static final ScalarValueBuffer identityValue = DbmsLongImplementation.getValueBuffer(0L);

  public ValueBuffer executeOperator(LinkedList arguments)
  {
    ScalarValueBuffer arg1 = (ScalarValueBuffer) arguments.get(0);
    ScalarValueBuffer arg2 = (ScalarValueBuffer) arguments.get(1);
    long freeRealValue1 = DbmsLongImplementation.getJavaLong(arg1);
    long freeRealValue2 = DbmsLongImplementation.getJavaLong(arg2);

    // No overflow is possible if signs differ.
    // So let's deal with two cases: equal signs ('both positive' and 'both negative')
    boolean negativeResult = false;
    // Zero on either side, or differing signs, skip the check and add directly.
    if (freeRealValue1 > 0 && freeRealValue2 > 0 ||
        freeRealValue1 < 0 && freeRealValue2 < 0)
    {
      if (freeRealValue1 < 0)
      {
        // invert signs
        negativeResult = true;
        // If arg1 was MIN_VALUE it stays negative; then MAX_VALUE - arg1 + 1 wraps to 0 and the
        // check below throws.
        freeRealValue1 = -freeRealValue1;
        freeRealValue2 = -freeRealValue2;
      }

      // Now both are > 0 (unless one was Long.MIN_VALUE, whose negation stays negative).
      // arg1 + arg2 > MAX_VALUE is rewritten as arg2 > MAX_VALUE - arg1
      // so that the check itself cannot overflow. A negative sum may go one further, to MIN_VALUE.
      if (freeRealValue2 < 0 || freeRealValue2 > Long.MAX_VALUE - freeRealValue1 + (negativeResult ? 1 : 0))
        throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("PLUS_LONG_LONG.Overflow"), new String[]{DbmsLongImplementation.getExternalRepresentation(arg1), DbmsLongImplementation.getExternalRepresentation(arg2)})); //$NON-NLS-1$
    }

    // Both negative: the values were negated for the check, so the result is rebuilt as -a - b,
    // for example -3 and -4 give -3 - 4 = -7.
    if (negativeResult)
      return DbmsLongImplementation.getValueBuffer(-freeRealValue1 - freeRealValue2);
    else
      return DbmsLongImplementation.getValueBuffer(freeRealValue1 + freeRealValue2);
  }

  public String getReturnTypeName()
  {
    return "LONG";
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

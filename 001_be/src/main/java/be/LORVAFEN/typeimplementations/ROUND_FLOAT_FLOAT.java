package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

/**
 * Rounds the first argument to the nearest multiple of the second one.
 */
public final class ROUND_FLOAT_FLOAT implements OperatorImplementation_V0104
{
  private static final String[] argumentTypes = {"FLOAT", "FLOAT"};

  public ValueBuffer executeOperator(LinkedList arguments)
  {
    ValueBuffer trueArgument1 = (ValueBuffer) arguments.get(0);
    double arg1value = DbmsFloatImplementation.getJavaDouble(trueArgument1);
    double unsignedArg1value = Math.abs(arg1value);
    // The unit's sign is ignored; the result takes the sign of the first argument.
    double arg2value = Math.abs(DbmsFloatImplementation.getJavaDouble((ValueBuffer) arguments.get(1)));
    // The rounding unit is too small to make any difference to the value
    if (unsignedArg1value + arg2value == unsignedArg1value)
    {
      // A zero unit also lands here, returning the argument unchanged.
      return trueArgument1;
    }
    else
    {
      // Number of half units, rounded half up to a whole number of units
      double divisor = unsignedArg1value / (arg2value / 2.0);

      // The cast truncates, so a divisor that is never negative rounds half up; half values move
      // away from zero once the sign is restored.
      long trueDivisor = (((long) divisor) + 1) / 2;
      return DbmsFloatImplementation.getValueBuffer(trueDivisor * arg2value * (arg1value < 0 ? -1 : 1));
    }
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

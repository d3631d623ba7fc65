/*
 * Adds two TIMEOFDAY values field by field, from nanoseconds up to hours, carrying into the next
 * field as in column addition. Each argument is read as a long and split into its fields by the
 * DbmsTimeofdayImplementation getters. The four summed fields are rebuilt into a new value, and
 * midnight (all fields zero) is the identity element.
 */
package be.LORVAFEN.typeimplementations;

import java.util.LinkedList;

public final class PLUS_TIMEOFDAY_TIMEOFDAY implements AggregationOperatorImplementation
{
  private static final String argumentTypes[] = {"TIMEOFDAY", "TIMEOFDAY"};
  private static final ScalarValueBuffer identityValue = DbmsTimeofdayImplementation.getValueBuffer(0, 0, 0, 0);

  public ValueBuffer executeOperator(LinkedList arguments)
  {
    long longVal;
    ScalarValueBuffer arg;

    int nanoSec2, nanoSec1 = 0;
    int sec2, sec1 = 0;
    int min2, min1 = 0;
    int hours2, hours1 = 0;

    arg = (ScalarValueBuffer) arguments.get(0);
    // The TIMEOFDAY value is read through the LONG accessor, and the field getters below take that
    // long.
    longVal = DbmsLongImplementation.getJavaLong(arg);
    nanoSec1 = DbmsTimeofdayImplementation.getNanoSeconds(longVal);
    sec1 = DbmsTimeofdayImplementation.getSeconds(longVal);
    min1 = DbmsTimeofdayImplementation.getMinutes(longVal);
    hours1 = DbmsTimeofdayImplementation.getHours(longVal);

    arg = (ScalarValueBuffer) arguments.get(1);
    longVal = DbmsLongImplementation.getJavaLong(arg);
    nanoSec2 = DbmsTimeofdayImplementation.getNanoSeconds(longVal);
    sec2 = DbmsTimeofdayImplementation.getSeconds(longVal);
    min2 = DbmsTimeofdayImplementation.getMinutes(longVal);
    hours2 = DbmsTimeofdayImplementation.getHours(longVal);

    // Each field subtracts at most one unit, so the carry is 0 or 1. This is enough when the input
    // fields are within their normal ranges, e.g. 59 + 59 + 1 = 119 stays below two minutes'
    // worth.
    int roundup = 0;
    int newDeel = nanoSec1 + nanoSec2;
    if (newDeel > 999999999)
    {
      newDeel = newDeel - 1000000000;
      roundup = 1;
    }
    nanoSec1 = newDeel;

    // roundup is reassigned in both branches of each later step, so a carry is never applied to
    // more than the next field.
    newDeel = sec1 + sec2 + roundup;
    if (newDeel > 59)
    {
      newDeel = newDeel - 60;
      roundup = 1;
    }
    else
      roundup = 0;
    sec1 = newDeel;

    newDeel = min1 + min2 + roundup;
    if (newDeel > 59)
    {
      newDeel = newDeel - 60;
      roundup = 1;
    }
    else
      roundup = 0;
    min1 = newDeel;

    // Hours wrap around at midnight
    newDeel = hours1 + hours2 + roundup;
    // Example: 20:30 plus 05:45 gives 75 minutes, which becomes 15 with carry 1. The hours become
    // 26, which wraps to 02, so the result is 02:15.
    if (newDeel > 23)
      newDeel = newDeel - 24;
    hours1 = newDeel;

    return DbmsTimeofdayImplementation.getValueBuffer(hours1, min1, sec1, nanoSec1);
  }

  public String getReturnTypeName()
  {
    return "TIMEOFDAY";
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
